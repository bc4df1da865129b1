package gov.velvetro.controls.fe.irm.BeamOrbits;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.fe.irm.BCCDisplay.JobControl;
import gov.velvetro.controls.fe.irm.BeamOrbits.astro.ATime;
import gov.velvetro.controls.fe.irm.BeamOrbits.astro.Comet;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Main window of BeamOrbits: the orbits canvas with zoom and rotation sliders and play controls.
 * The beam cycle device (G:BCYCLE) is read by a JobControl that hands each reading to beamQ; the
 * beam type shown is element 1 of the reading. The player steps the date, which moves the beam
 * markers one division per step.
 */
public class BeamOrbitsFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    /** Days added to the date per player step. */
    double timeStep = 1.0;

    /** 1 steps forward, -1 back. */
    int playDirection = 1;

    private ATime atime;
    OrbitsCanvas canvas;
    OrbitPlayer player;
    JobControl jobControl;
    JLabel dateLabel = new JLabel();

    public BeamOrbitsFrame() {
	super("Beam Orbits");

	Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	atime = new ATime(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
			  now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY),
			  now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
	// The marker at the centre: a small circular orbit about the origin.
	Comet centre = new Comet("Beam", ATime.JD2000, 0.0, 0.05, 0.0, 0.0, 0.0, ATime.JD2000);
	canvas = new OrbitsCanvas(centre, atime);
	canvas.setSize(800, 700);

	final JSlider zoom = new JSlider(JSlider.VERTICAL, 1, 60, 18);
	zoom.addChangeListener(new ChangeListener() {
	    public void stateChanged(ChangeEvent e) {
		canvas.setZoom(zoom.getValue());
		canvas.repaint();
	    }
	});
	final JSlider rotateH = new JSlider(JSlider.HORIZONTAL, -180, 180, 0);
	rotateH.addChangeListener(new ChangeListener() {
	    public void stateChanged(ChangeEvent e) {
		canvas.setRotateHorz(rotateH.getValue());
		canvas.repaint();
	    }
	});
	final JSlider rotateV = new JSlider(JSlider.VERTICAL, -90, 90, 0);
	rotateV.addChangeListener(new ChangeListener() {
	    public void stateChanged(ChangeEvent e) {
		canvas.setRotateVert(rotateV.getValue());
		canvas.repaint();
	    }
	});
	canvas.setZoom(zoom.getValue());

	JButton back = new JButton("<<");
	back.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		playDirection = -1;
		startPlayer();
	    }
	});
	JButton stop = new JButton("Stop");
	stop.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		stopPlayer();
	    }
	});
	JButton play = new JButton(">>");
	play.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		playDirection = 1;
		startPlayer();
	    }
	});

	JPanel controls = new JPanel();
	controls.add(back);
	controls.add(stop);
	controls.add(play);
	controls.add(dateLabel);
	controls.add(rotateH);

	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(canvas, BorderLayout.CENTER);
	getContentPane().add(zoom, BorderLayout.EAST);
	getContentPane().add(rotateV, BorderLayout.WEST);
	getContentPane().add(controls, BorderLayout.SOUTH);
	setNewDate(atime);

	addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		stopPlayer();
		if (jobControl != null)
		    jobControl.stopJob();
		System.exit(0);
	    }
	});
	pack();
	setVisible(true);

	jobControl = new JobControl(this, (DaqUser) ApplicationManager.getDaqUser());
	jobControl.startJob();
	startPlayer();
    }

    void startPlayer() {
	if (player == null) {
	    player = new OrbitPlayer(this);
	    player.start();
	}
    }

    void stopPlayer() {
	if (player != null) {
	    player.stopThread();
	    player = null;
	}
    }

    public ATime getAtime() {
	return atime;
    }

    /**
     * Shows the orbits at the date.
     */
    public void setNewDate(ATime t) {
	atime = t;
	canvas.setDate(atime);
	dateLabel.setText(ATime.getMonthAbbr(atime.getMonth()) + " " + atime.getDay() + ", " + atime.getYear());
	canvas.repaint();
    }

    /**
     * A reading of the beam cycle: element 1 is the beam type. A new type pushes the current
     * and last ones down the status lines.
     */
    public void beamQ(double[] data) {
	int type = (int) data[1];
	if (type != canvas.beamType) {
	    canvas.lastType2 = canvas.lastType;
	    canvas.lastType = canvas.beamType;
	}
	canvas.drawBeam(type);
	canvas.repaint();
    }
}
