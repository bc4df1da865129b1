/*
 * Holds one named set of beam starting conditions for a beam line: Twiss beta and alpha for each
 * plane, emittances, dispersion and its slope in both planes, mass, momentum, momentum spread, a
 * timestamp and a comment. Values are stored and read back through plain setters and getters, with
 * no checks or derived values. They can be set one at a time or all at once by the full
 * constructor. The static menuHashMapList turns a list of entries into label-to-name pairs for a
 * selection menu.
 */
package gov.velvetro.controls.applications.beamline;

import java.util.Date;
import java.util.List;
import java.util.ListIterator;

public class    PhaseSpaceTableEntry {
    private String      name        = "";
    private String      beamLineName= "";
    private double      betaX       = 0.0;
    private double      alphaX      = 0.0;
    private double      betaY       = 0.0;
    private double      alphaY      = 0.0;
    private double      emittanceX  = 0.0;
    private double      emittanceY  = 0.0;
    private double      etaX        = 0.0;
    private double      etaXP       = 0.0;
    private double      etaY        = 0.0;
    private double      etaYP       = 0.0;
    private double      mass        = 0.0;
    private double      momentum    = 0.0;
    private double      dpp         = 0.0;

    /**
     * Starts as the moment the object is built, so an entry made with the empty constructor is
     * stamped with its creation time until setDate replaces it.
     */
    private Date        date        = new Date();
    private String      comment     = "";

    public PhaseSpaceTableEntry(){

    }
    /**
     * The comment parameter comes before the date, while the body sets date then comment; the
     * order makes no difference because every setter just stores its value, null included, with no
     * checks.
     */
    public PhaseSpaceTableEntry(String name, String beamLineName, double betaX, double alphaX,
                                double betaY, double alphaY, double emittanceX, double emittanceY,
                                double etaX, double etaXP, double etaY, double etaYP,
                                double mass, double momentum, double dpp, String Comment,
                                Date date){

        setName(name);
        setBeamLineName(beamLineName);
        setBetaX(betaX);
        setAlphaX(alphaX);
        setBetaY(betaY);
        setAlphaY(alphaY);
        setEmittanceX(emittanceX);
        setEmittanceY(emittanceY);
        setEtaX(etaX);
        setEtaXP(etaXP);
        setEtaY(etaY);
        setEtaYP(etaYP);
        setMass(mass);
        setMomentum(momentum);
        setDPP(dpp);
        setDate(date);
        setComment(Comment);
    }
    public void     setName(String name){
        this.name = name;
    }
    public void     setBeamLineName(String beamLineName){
        this.beamLineName = beamLineName;
    }
    public void     setBetaX(double betaX){
        this.betaX = betaX;
    }
    public void     setAlphaX(double alphaX){
        this.alphaX = alphaX;
    }
    public void     setBetaY(double betaY){
        this.betaY = betaY;
    }
    public void     setAlphaY(double alphaY){
        this.alphaY = alphaY;
    }
    public void     setEmittanceX(double emittanceX){
        this.emittanceX = emittanceX;
    }
    public void     setEmittanceY(double emittanceY){
        this.emittanceY = emittanceY;
    }
    public void     setEtaX(double etaX){
        this.etaX = etaX;
    }
    public void     setEtaXP(double etaXP){
        this.etaXP = etaXP;
    }
    public void     setEtaY(double etaY){
        this.etaY = etaY;
    }
    public void     setEtaYP(double etaYP){
        this.etaYP = etaYP;
    }
    public void     setMass(double mass){
        this.mass = mass;
    }
    public void     setMomentum(double momentum){
        this.momentum = momentum;
    }
    public void     setDPP(double dpp){
        this.dpp = dpp;
    }
    public void     setDate(Date date){
        this.date = date;
    }
    public void     setComment(String comment){
        this.comment = comment;
    }
    public String  getName(){
        return name;
    }
    public String  getBeamLineName(){
        return beamLineName;
    }
    public double  getBetaX(){
        return betaX;
    }
    public double  getAlphaX(){
        return alphaX;
    }
    public double  getBetaY(){
        return betaY;
    }
    public double  getAlphaY(){
        return alphaY;
    }
    public double  getEmittanceX(){
        return emittanceX;
    }
    public double  getEmittanceY(){
        return emittanceY;
    }
    public double  getEtaX(){
        return etaX;
    }
    public double  getEtaXP(){
        return etaXP;
    }
    public double  getEtaY(){
        return etaY;
    }
    public double  getEtaYP(){
        return etaYP;
    }
    public double  getMass(){
        return mass;
    }
    public double  getMomentum(){
        return momentum;
    }
    public double  getDPP(){
        return dpp;
    }
    public Date     getDate(){
        return date;
    }
    public String   getComment(){
        return comment;
    }
    /**
     * Builds menu pairs whose key shows both the entry name and its beam line and whose value is
     * the bare name, so a chosen label maps back to an entry name; entries are visited in list
     * order. For an entry named Q1 on beam line BL2 the key is "Q1  Beam Line = BL2", with two
     * spaces before Beam, and the value is "Q1".
     */
    public static HashMapList<String,String>   menuHashMapList(List<PhaseSpaceTableEntry> list){
      HashMapList<String,String>        hml = new HashMapList<>();
      PhaseSpaceTableEntry               entry;
      ListIterator<PhaseSpaceTableEntry> iter;
      Object                        object;
      String                        key,value;

      iter = list.listIterator();
      while(iter.hasNext()){
        object = iter.next();
        // Null list elements fail instanceof and are skipped; every non-null element passes, since
        // the list is typed to this class.
        if(object instanceof PhaseSpaceTableEntry){
          entry = (PhaseSpaceTableEntry) object;
          key = entry.getName() +"  Beam Line = " +entry.getBeamLineName();
          value = entry.getName();
          // Two entries with the same name and beam line produce the same key; what put then does
          // is decided by HashMapList.
          hml.put(key,value);
        }
      }
      return hml;
    }

}
