/*
 * Shows seven computed values in a window as a fixed grid of rows, each holding a label, a value
 * field and a unit. The layout is built once in the constructor. After that, callers push numbers
 * through the put_ methods, and each one formats its value to three decimals and writes it into
 * one field. Closing the window ends the whole process.
 */
package gov.velvetro.controls.applications.Booster.BucketCalcs.bucketcalcs;

import java.text.DecimalFormat;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class BucketCalcsDisplayFrame extends JFrame
{
    /**
     * Value fields 1 to 7 fill grid rows 1 to 7 in that order; text areas 8 to 14 hold the row
     * labels, and text areas 1 to 7 hold the unit text of the same rows.
     */
    private          JTextField jTextField4;
    private          JTextField jTextField5;
    private          JTextField jTextField6;
    private          JTextField jTextField7;
    private          JTextField jTextField1;
    private          JTextField jTextField2;
    private          JTextField jTextField3;
    private          JTextArea  jTextArea11;
    private          JTextArea  jTextArea12;
    private          JTextArea  jTextArea13;
    private          JTextArea  jTextArea14;
    private          JTextArea  jTextArea1;
    private          JTextArea  jTextArea2;
    private          JTextArea  jTextArea3;
    private          JTextArea  jTextArea4;
    private          JTextArea  jTextArea5;
    private          JTextArea  jTextArea6;
    private          JTextArea  jTextArea7;
    private          JTextArea  jTextArea8;
    private          JTextArea  jTextArea9;
    private          JTextArea  jTextArea10;
    private          JPanel     jPanel1;

    /**
     * Shared by every instance; the pattern gives exactly three decimals and at least one integer
     * digit, so 0.5 shows as 0.500 and 12.3456 as 12.346.
     */
    private     static DecimalFormat   dec;

    static  {
        dec = new DecimalFormat("#0.000");
    }

    /**
     * initComponents must run first because it sets the base title, so passing "Test" yields the
     * title "Bucket Devices Test".
     */
    public BucketCalcsDisplayFrame(String version)
    {
        initComponents();
        setTitle(getTitle() + " " + version);
    }
    

    private void initComponents() {
        jPanel1 = new javax.swing.JPanel();
        jTextArea8 = new javax.swing.JTextArea();
        jTextField1 = new javax.swing.JTextField();
        jTextArea1 = new javax.swing.JTextArea();
        jTextArea9 = new javax.swing.JTextArea();
        jTextField2 = new javax.swing.JTextField();
        jTextArea2 = new javax.swing.JTextArea();
        jTextArea10 = new javax.swing.JTextArea();
        jTextField3 = new javax.swing.JTextField();
        jTextArea3 = new javax.swing.JTextArea();
        jTextArea11 = new javax.swing.JTextArea();
        jTextField4 = new javax.swing.JTextField();
        jTextArea4 = new javax.swing.JTextArea();
        jTextArea12 = new javax.swing.JTextArea();
        jTextField5 = new javax.swing.JTextField();
        jTextArea5 = new javax.swing.JTextArea();
        jTextArea13 = new javax.swing.JTextArea();
        jTextField6 = new javax.swing.JTextField();
        jTextArea6 = new javax.swing.JTextArea();
        jTextArea14 = new javax.swing.JTextArea();
        jTextField7 = new javax.swing.JTextField();
        jTextArea7 = new javax.swing.JTextArea();

        setTitle("Bucket Devices");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

        // Seven rows of three cells with 5-pixel gaps; GridLayout places components left to right,
        // row by row, in add order, so each label, field and unit triple below must stay in
        // sequence or every later row shifts.
        jPanel1.setLayout(new java.awt.GridLayout(7, 3, 5, 5));

        jTextArea8.setText("B:CHG122");
        jPanel1.add(jTextArea8);

        // Value fields are drawn in green and right-aligned; the other six fields repeat this
        // styling.
        jTextField1.setForeground(new java.awt.Color(0, 204, 0));
        jTextField1.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jPanel1.add(jTextField1);

        jTextArea1.setText("e12");
        jPanel1.add(jTextArea1);

        jTextArea9.setText("B:BNCH8G");
        jPanel1.add(jTextArea9);

        jTextField2.setForeground(new java.awt.Color(0, 204, 0));
        jTextField2.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jPanel1.add(jTextField2);

        jTextArea2.setText("nS");
        jPanel1.add(jTextArea2);

        jTextArea10.setText("B:LGEM8G");
        jPanel1.add(jTextArea10);

        jTextField3.setForeground(new java.awt.Color(0, 204, 0));
        jTextField3.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jPanel1.add(jTextField3);

        jTextArea3.setText("eV-S");
        jPanel1.add(jTextArea3);

        jTextArea11.setText("B:BNCHRT");
        jPanel1.add(jTextArea11);

        jTextField4.setForeground(new java.awt.Color(0, 204, 0));
        jTextField4.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jPanel1.add(jTextField4);

        jTextArea4.setText("nS");
        jPanel1.add(jTextArea4);

        jTextArea12.setText("B:LGEMRT");
        jPanel1.add(jTextArea12);

        jTextField5.setForeground(new java.awt.Color(0, 204, 0));
        jTextField5.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jPanel1.add(jTextField5);

        jTextArea5.setText("eV-S");
        jPanel1.add(jTextArea5);

        jTextArea13.setText("B:BNCHVR");
        jPanel1.add(jTextArea13);

        jTextField6.setForeground(new java.awt.Color(0, 204, 0));
        jTextField6.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jPanel1.add(jTextField6);

        jTextArea6.setText("nS");
        jPanel1.add(jTextArea6);

        jTextArea14.setText("B:LGEMVR");
        jPanel1.add(jTextArea14);

        jTextField7.setForeground(new java.awt.Color(0, 204, 0));
        jTextField7.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jPanel1.add(jTextField7);

        jTextArea7.setText("eV-S");
        jPanel1.add(jTextArea7);

        // pack sizes the frame to the grid's preferred size, so it has to come after all cells are
        // added.
        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * System.exit stops the JVM, not just this frame, so anything else running in the same process
     * ends too.
     */
    private void exitForm(java.awt.event.WindowEvent evt) {
        System.exit(0);
    }

    /**
     * Opens the frame on its own; the fields stay empty until a put_ method is called.
     */
    public static void main(String args[]) {
        new BucketCalcsDisplayFrame("Test").setVisible(true);
    }

    /**
     * Each put_ method writes to one fixed value field: this one to row 1, and the following ones
     * to rows 2 through 7 in order.
     */
    public void put_boochrge(double charge)  {
        jTextField1.setText(dec.format(charge));
    }

    public void put_bunch8gv(double v)  {
        jTextField2.setText(dec.format(v));
    }

    public void put_lgemt8gv(double v)  {
        jTextField3.setText(dec.format(v));
    }

    public void put_bunchrot(double rot) {
        jTextField4.setText(dec.format(rot));
    }

    public void put_lgemtrot(double rot) {
        jTextField5.setText(dec.format(rot));
    }

    public void put_bunchvar(double var) {
        jTextField6.setText(dec.format(var));
    }

    public void put_lgemtvar(double var) { 
        jTextField7.setText(dec.format(var));
    }
    
}
