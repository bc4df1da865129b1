/*
 * Holds one serializable privilege record (a type label, node name, case flag, ownership code,
 * validity, entity id, a person and two packed int bit fields) and translates those bit fields
 * into boolean or minute-valued views. The permissions word packs a lock mode in bits 0-2, a
 * timed-unlock bucket in bits 3-5, a timeout code in bits 12-14 and an offsite flag in bit 15. The
 * unlock-time, default-unlock and allow-unlock setters all rewrite bits 0-2, so they interact and
 * the order of calls matters. The class mask holds 32 independent flags, each read and written
 * through a public static single-bit constant. The attached user interface is transient, so it is
 * lost on serialization and must be set again.
 */
package gov.velvetro.controls.daq.acquire;

import java.io.Serializable;
import java.util.LinkedList;

public class Privileges implements Serializable
{
	private static final long serialVersionUID = 1L;
  /**
   * Not serialized, so it is null after deserialization and after the no-arg constructor until
   * setUserInterface is called.
   */
  transient DaqUserInterface user;
	/**
	 * Replaces the list made by the field initializer with another empty one; all other fields
	 * keep their initializer defaults.
	 */
	public Privileges(DaqUserInterface ui, boolean valid)
	{
		isValid = valid;
		user = ui;
		activeUserInterfaces = new LinkedList<DaqUserInterface>();
	}
	/**
	 * Leaves isValid false, Ownership TEMPORARY_OWN, a new Person, an empty active list, no user
	 * interface and a null privilegeType.
	 */
	public Privileges() {}
	/**
	 * Each blank factory differs only in the type label; everything else keeps the no-arg
	 * defaults, including isValid false.
	 */
	public static Privileges getBlankAccountPrivilege()
	{
		Privileges p = new Privileges();
		p.privilegeType = Privileges.PRIVILEGE_ACCOUNT;
		return p;
	}
	public static Privileges getBlankNodePrivilege()
	{
		Privileges p = new Privileges();
		p.privilegeType = Privileges.PRIVILEGE_NODE;
		return p;
	}
	public static Privileges getBlankServicePrivilege()
	{
		Privileges p = new Privileges();
		p.privilegeType = Privileges.PRIVILEGE_SERVICE;
		return p;
	}
	public boolean isValid()
	{
		return isValid;
	}
	public void setValid(boolean b)
	{
		isValid = b;
	}
	/**
	 * Static, so it counts calls to reportStatistics across every instance in the JVM, and as a
	 * static field it is never serialized.
	 */
	static transient int numReportStatistics = 0;
	LinkedList<DaqUserInterface> activeUserInterfaces = new LinkedList<DaqUserInterface>();
	public static String reportStatistics()
	{
		// The counter is incremented before it is read, so the report includes the current call.
		numReportStatistics++;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nPrivileges statistics:");
		if (numReportStatistics != 0)
			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		sb.append("\r\n");
		return sb.toString();
	}
	

	public void setUserNode(String n)
	{
		userNode = n;
	}
	public String getUserNode()
	{
		return userNode;
	}
	/**
	 * Stored and returned as-is; nothing in this class reads it except toString.
	 */
	public void setCaseFlag(int caseFlag)
	{
		CaseFlag = caseFlag;
	}
	public int getCaseFlag()
	{
		return CaseFlag;
	}
	/**
	 * Any int is accepted; PERMANENT_OWN and TEMPORARY_OWN are the only values defined here.
	 */
	public void setOwnership(int ownership)
	{
		Ownership = ownership;
	}
	public int getOwnership()
	{
		return Ownership;
	}
	// Bits 0-5 of permissions encode the unlock time:
	// 0x0002 off, 0x0004 forever, 0x0008/0x0018/0x0028/0x0038 timed
	public int getUnlockTime()
	{
		
		// Only an exact low-three-bit value of 0x2 or 0x4 short-circuits here; any other
		// combination, such as 0x0 or 0x3, falls through to the timed-bucket tests below.
		switch (permissions & 0x0007)
		{
		case 0x0002:
			return 0;
		case 0x0004:
			return Integer.MAX_VALUE;
			
		default:
		}
		// Tests run from the widest pattern down, because a plain 0x0008 test would also match
		// 0x18, 0x28 and 0x38. For permissions 0x28: 0x28 & 0x38 is 0x28, not 0x38, so the first
		// test fails; 0x28 & 0x28 matches and 480 is returned.
		if ((permissions & 0x0038) == 0x0038)
			return 1920;
		if ((permissions & 0x0028) == 0x0028)
			return 480;
		if ((permissions & 0x0018) == 0x0018)
			return 60;
		if ((permissions & 0x0008) == 0x0008)
			return 10;
		// Reached when bits 3-5 are all clear and the lock mode is neither off nor forever.
		return 0;
	}
	
	// Bits 12-14 of permissions select the timeout; Integer.MAX_VALUE when none is set
	public int getApTimeout()
	{
		// Checked from the largest code down so each pattern matches only its own value. For
		// 0x5000: &0x7000 gives 0x5000, &0x6000 gives 0x4000, then &0x5000 matches and 480 is
		// returned. Code n maps to 30 * 2^(n-1).
		if ((permissions & 0x7000) == 0x7000)
			return 1920;
		if ((permissions & 0x6000) == 0x6000)
			return 960;
		if ((permissions & 0x5000) == 0x5000)
			return 480;
		if ((permissions & 0x4000) == 0x4000)
			return 240;
		if ((permissions & 0x3000) == 0x3000)
			return 120;
		if ((permissions & 0x2000) == 0x2000)
			return 60;
		if ((permissions & 0x1000) == 0x1000)
			return 30;
		// A zero timeout field, the state setApTimeout leaves for any unlisted value, reads back
		// as unlimited.
		return Integer.MAX_VALUE;
	}
	public void setUnlockTime(int UnlockTime)
	{
		// Clearing all six low bits also resets the default-unlock and allow-unlock states. Inputs
		// are rounded up to a bucket's upper bound, so setUnlockTime(100) stores 0x28 and
		// getUnlockTime then returns 480, not 100.
		permissions = permissions & (~0x003f);
		if (UnlockTime == 0)
		{
			// Setting 0x2 also makes isAllowUnlock return false.
			permissions |= 0x0002;
		}
		else if (UnlockTime > 0 && UnlockTime <= 10)
		{
			permissions |= 0x0008;
		}
		else if (UnlockTime > 10 && UnlockTime <= 60)
		{
			permissions |= 0x0018;
		}
		else if (UnlockTime > 60 && UnlockTime <= 480)
		{
			permissions |= 0x0028;
		}
		else if (UnlockTime > 480 && UnlockTime <= 50000)
		{
			permissions |= 0x0038;
		}
		else
		{
			// Catches negatives and anything above 50000; 0x4 reads back as Integer.MAX_VALUE and
			// also makes isDefaultUnlocked true.
			permissions |= 0x0004;
		}
	}
	public void setApTimeout(int TimeoutMins)
	{
		// Only bits 12-14 are cleared, so the offsite bit 15 and the unlock bits survive.
		permissions = permissions & (~0x7000);
		switch (TimeoutMins)
		{
		case 30:
			permissions |= 0x1000;
			break;
		case 60:
			permissions |= 0x2000;
			break;
		case 120:
			permissions |= 0x3000;
			break;
		case 240:
			permissions |= 0x4000;
			break;
		case 480:
			permissions |= 0x5000;
			break;
		case 960:
			permissions |= 0x6000;
			break;
		case 1920:
			permissions |= 0x7000;
			break;
		// Any other value, e.g. 45, leaves the field zero, so getApTimeout then returns
		// Integer.MAX_VALUE.
		default:
		}
	}
	
	/**
	 * Never null unless setPerson(null) is called, in which case toString throws a
	 * NullPointerException.
	 */
	private Person person = new Person();
	
	public void setPerson(Person p) { person = p;}
	public Person getPerson()	{return person;}
	
	/**
	 * Needed after deserialization, since the user field is transient.
	 */
	public void setUserInterface(DaqUserInterface u)
	{
		this.user = u;
	}
			
	@Override
	public String toString()
	{
		// A null privilegeType or userNode prints as the text null.
		StringBuffer sb = new StringBuffer();
		sb.append("-------- " + privilegeType + " Privileges --------");
		sb.append("\r\nUserNode           :  " + this.getUserNode());
		sb.append("\r\nCaseFlag           :  " + this.getCaseFlag());
		sb.append("\r\nValidation         :  " + this.isValid());
		sb.append("\r\nOwnership          :  " + this.getOwnership());
		sb.append("\r\nisValid            :  " + this.isValid());
		sb.append("\r\nEntityId           :  " + entityId);
		// Integer.toHexString prints the unsigned form, so a class mask with bit 31 set shows
		// eight hex digits rather than a minus sign.
		sb.append("\r\nPermissions        :  0x" + Integer.toHexString(permissions));
		sb.append("\r\nClassMask          :  0x" + Integer.toHexString(classMask));
		sb.append(person.toString());
		sb.append("\r\n         <<Permisions Mask>>");
		sb.append("\r\nDefaultUnlocked    :  " + this.isDefaultUnlocked());
		sb.append("\r\nCurrentUnlocked    :  " + this.isCurrentUnlocked());
		sb.append("\r\nAllowUnlock        :  " + this.isAllowUnlock());
		sb.append("\r\nOffsiteAllowed     :  " + this.isOffsiteAllowed());
		sb.append("\r\nUnlockTime         :  " + this.getUnlockTime());
		sb.append("\r\nApTimeout          :  " + this.getApTimeout());
		sb.append("\r\n         <<Privilege Class Mask>> ");
		sb.append("\r\nmask_0_unused        :  " + isMask_0_unused());
		sb.append("\r\nmask_1_MCR           :  " + isMask_1_MCR());
		sb.append("\r\nmask_2_RemoteMCR     :  " + isMask_2_RemoteMCR());
		sb.append("\r\nmask_3_CHL           :  " + isMask_3_CHL());
		sb.append("\r\nmask_4_MCRCC         :  " + isMask_4_MCRCC());
		sb.append("\r\nmask_5_DZero         :  " + isMask_5_DZero());
		sb.append("\r\nmask_6_CDF           :  " + isMask_6_CDF());
		sb.append("\r\nmask_7_WebUser       :  " + isMask_7_WebUser());
		sb.append("\r\nmask_8_Minimal       :  " + isMask_8_Minimal());
		sb.append("\r\nmask_9_Operations    :  " + isMask_9_Operations());
		sb.append("\r\nmask_10_KTev         :  " + isMask_10_KTev());
		sb.append("\r\nmask_11_AccelPrgmmer :  " + isMask_11_AccelPrgmmer());
		sb.append("\r\nmask_12_Meson        :  " + isMask_12_Meson());
		sb.append("\r\nmask_13_Proton       :  " + isMask_13_Proton());
		sb.append("\r\nmask_14_CentralOther :  " + isMask_14_CentralOther());
		sb.append("\r\nmask_15_CentralServ  :  " + isMask_15_CentralServ());
		sb.append("\r\nmask_16_Pbar         :  " + isMask_16_Pbar());
		sb.append("\r\nmask_17_FSWriteOK    :  " + isMask_17_FSWriteOK());
		sb.append("\r\nmask_18_Development  :  " + isMask_18_Development());
		sb.append("\r\nmask_19_Collider     :  " + isMask_19_Collider());
		sb.append("\r\nmask_20_Linac        :  " + isMask_20_Linac());
		sb.append("\r\nmask_21_Booster      :  " + isMask_21_Booster());
		sb.append("\r\nmask_22_MainInjector :  " + isMask_22_MainInjector());
		sb.append("\r\nmask_23_SwitchYard   :  " + isMask_23_SwitchYard());
		sb.append("\r\nmask_24_Tevatron     :  " + isMask_24_Tevatron());
		sb.append("\r\nmask_25_NuMI         :  " + isMask_25_NuMI());
		sb.append("\r\nmask_26_BooNE        :  " + isMask_26_BooNE());
		sb.append("\r\nmask_27_RF           :  " + isMask_27_RF());
		sb.append("\r\nmask_28_Frig         :  " + isMask_28_Frig());
		sb.append("\r\nmask_29_RPC          :  " + isMask_29_RPC());
		sb.append("\r\nmask_30_RemoteSet    :  " + isMask_30_RemoteSet());
		sb.append("\r\nmask_31_Manager      :  " + isMask_31_Manager());
		return sb.toString();
	}
	/**
	 * Static and shared by all instances; it is only set and read here and does not affect any
	 * instance method in this class.
	 */
	private static boolean classBugs = false;
	public static void setClassBugs(boolean b)
	{
		classBugs = b;
	}
	public static boolean isClassBugs()
	{
		return classBugs;
	}
	private boolean isValid = false;
	private String userNode;
	private String privilegeType;
	/**
	 * Bit n corresponds to mask_n; all 32 bits, including the sign bit, are in use.
	 */
	private int classMask = 0;
	/**
	 * Bits read by this class: 0-2 lock mode, 3-5 unlock bucket, 12-14 timeout code, 15 offsite;
	 * other bits are stored and printed but not interpreted.
	 */
	private int permissions = 0;
	/**
	 * Kept apart from permissions; isDefaultUnlocked does not read or set it.
	 */
	private boolean currentUnlocked = false;
	private int entityId = 0;
	
	/**
	 * Trims surrounding whitespace; a null argument throws a NullPointerException.
	 */
	public void setPrivilegeType(String s) { privilegeType = s.trim();}
	public String getPrivilegeType() { return privilegeType; }
	
	public void setClassMask(int i) { classMask = i;}
	public int getClassMask() { return classMask; }
	
	public void setPermissions(int i) { permissions = i;}
	public int getPermissions() { return permissions; }
	
	public void setDefaultUnlocked(boolean bval) 
	{ 
		if (bval)
		{
			// Clears the whole lock mode, then sets only 0x4, so getUnlockTime returns
			// Integer.MAX_VALUE and isAllowUnlock returns true; bucket bits 3-5 are kept.
			permissions = permissions &  ~(0x0001 | 0x0002 | 0x0004) | 0x0004;
		}
		else
			permissions = permissions & ~(0x04);
		
	}
	
	public void setAllowUnlock(boolean bval) 
	{  
		if (bval)
		{
			// Clears only 0x2. If the mode was off with a stored bucket, e.g. 0x2A, it becomes
			// 0x28 and getUnlockTime changes from 0 to 480.
			permissions = permissions & ~(0x0002);
		}
		else
		{
			// Replaces the lock mode with 0x2, which also clears default-unlock; getUnlockTime
			// then returns 0 even though bits 3-5 are kept.
			permissions = permissions & ~(0x0001 | 0x0002 | 0x0004)| 0x0002;
		}
	
	}
	public void setOffsiteAllowed(boolean bval) 
	{  
		if (bval)
		{
			// Bit 15 sits just above the timeout field, and neither unlock setter nor setApTimeout
			// touches it.
			permissions |= 0x8000;
		}
		else
			permissions &= ~(0x8000);
	
	}
	public boolean isAllowUnlock() {
		// True whenever 0x2 is clear, including for a fresh object whose permissions are 0.
		return (!((permissions & 0x0002) != 0));
	}
	public boolean isDefaultUnlocked()
	{
		return ((permissions & 0x0004) != 0);
	}
	
	public boolean isOffsiteAllowed()
	{
		return ((permissions & 0x8000) != 0);
	}
	/**
	 * Plain flag, independent of the permission bits.
	 */
	public void setCurrentUnlocked(boolean b) { currentUnlocked = b; }
	public boolean isCurrentUnlocked() { return  currentUnlocked; }
	
	
	public void setEntityId(int i) { entityId = i; }
	public int getEntityId() { return entityId; }
	
	/**
	 * Every mask setter follows this pattern: OR the single bit in for true and AND its complement
	 * for false, leaving the other 31 bits unchanged.
	 */
	public void setMask_0_unused(boolean b) 
	{ 
		if (b)
			classMask |= mask_0; 
		else
			classMask &= ~(mask_0);
	}
	public void setMask_1_MCR(boolean b)  
	{ 
		if (b)
			classMask |= mask_1; 
		else
			classMask &= ~(mask_1);
		
	}
	public void setMask_2_RemoteMCR(boolean b)  
	{ 
		if (b)
			classMask |= mask_2; 
		else
			classMask &= ~(mask_2);
		
	}
	public void setMask_3_CHL(boolean b)  
	{ 
		if (b)
			classMask |= mask_3; 
		else
			classMask &= ~(mask_3);
	}
	public void setMask_4_MCRCC(boolean b)  
	{ 
		if (b)
			classMask |= mask_4; 
		else
			classMask &= ~(mask_4);
	}
	public void setMask_5_DZero(boolean b)  
	{ 
		if (b)
			classMask |= mask_5; 
		else
			classMask &= ~(mask_5);
	}
	public void setMask_6_CDF(boolean b)  
	{ 
		if (b)
			classMask |= mask_6; 
		else
			classMask &= ~(mask_6);
	}
	public void setMask_7_WebUser(boolean b)  
	{ 
		if (b)
			classMask |= mask_7; 
		else
			classMask &= ~(mask_7);
	}
	public void setMask_8_Minimal(boolean b)  
	{ 
		if (b)
			classMask |= mask_8; 
		else
			classMask &= ~(mask_8);
	}
	public void setMask_9_Operations(boolean b)  
	{ 
		if (b)
			classMask |= mask_9; 
		else
			classMask &= ~(mask_9);
	}
	public void setMask_10_KTev(boolean b)  
	{ 
		if (b)
			classMask |= mask_10; 
		else
			classMask &= ~(mask_10);
	}
	public void setMask_11_AccelPrgmmer(boolean b)  
	{ 
		if (b)
			classMask |= mask_11; 
		else
			classMask &= ~(mask_11);
	}
	public void setMask_12_Meson(boolean b)  
	{ 
		if (b)
			classMask |= mask_12; 
		else
			classMask &= ~(mask_12);
	}
	public void setMask_13_Proton(boolean b)  
	{ 
		if (b)
			classMask |= mask_13; 
		else
			classMask &= ~(mask_13);
	}
	public void setMask_14_CentralOther(boolean b)  
	{ 
		if (b)
			classMask |= mask_14; 
		else
			classMask &= ~(mask_14);
	}
	public void setMask_15_CentralServ(boolean b)  
	{ 
		if (b)
			classMask |= mask_15; 
		else
			classMask &= ~(mask_15);
	}
	public void setMask_16_Pbar(boolean b)  
	{ 
		if (b)
			classMask |= mask_16; 
		else
			classMask &= ~(mask_16);
	}
	public void setMask_17_FSWriteOK(boolean b)  
	{ 
		if (b)
			classMask |= mask_17; 
		else
			classMask &= ~(mask_17);
	}
	public void setMask_18_Development(boolean b)  
	{ 
		if (b)
			classMask |= mask_18; 
		else
			classMask &= ~(mask_18);
	}
	public void setMask_19_Collider(boolean b)  
	{ 
		if (b)
			classMask |= mask_19; 
		else
			classMask &= ~(mask_19);
	}
	public void setMask_20_Linac(boolean b)  
	{ 
		if (b)
			classMask |= mask_20; 
		else
			classMask &= ~(mask_20);
	}
	public void setMask_21_Booster(boolean b)  
	{ 
		if (b)
			classMask |= mask_21; 
		else
			classMask &= ~(mask_21);
	}
	public void setMask_22_MainInjector(boolean b)  
	{ 
		if (b)
			classMask |= mask_22; 
		else
			classMask &= ~(mask_22);
	}
	public void setMask_23_SwitchYard(boolean b)  
	{ 
		if (b)
			classMask |= mask_23; 
		else
			classMask &= ~(mask_23);
	}
	public void setMask_24_Tevatron(boolean b)  
	{ 
		if (b)
			classMask |= mask_24; 
		else
			classMask &= ~(mask_24);
	}
	public void setMask_25_NuMI(boolean b)  
	{ 
		if (b)
			classMask |= mask_25; 
		else
			classMask &= ~(mask_25);
	}
	public void setMask_26_BooNE(boolean b)  
	{ 
		if (b)
			classMask |= mask_26; 
		else
			classMask &= ~(mask_26);
	}
	public void setMask_27_RF(boolean b)  
	{ 
		if (b)
			classMask |= mask_27; 
		else
			classMask &= ~(mask_27);
	}
	public void setMask_28_Frig(boolean b)  
	{ 
		if (b)
			classMask |= mask_28; 
		else
			classMask &= ~(mask_28);
	}
	public void setMask_29_RPC(boolean b)  
	{ 
		if (b)
			classMask |= mask_29; 
		else
			classMask &= ~(mask_29);
	}
	public void setMask_30_RemoteSet(boolean b)  
	{ 
		if (b)
			classMask |= mask_30; 
		else
			classMask &= ~(mask_30);
	}
	public void setMask_31_Manager (boolean b)  
	{ 
		if (b)
			classMask |= mask_31; 
		else
			classMask &= ~(mask_31);
	}
	/**
	 * Each getter tests only its own bit; all return false on a fresh object because classMask
	 * starts at 0.
	 */
	public boolean isMask_0_unused() { return  (classMask & mask_0) != 0; }
	public boolean isMask_1_MCR() { return  (classMask & mask_1) != 0; }
	public boolean isMask_2_RemoteMCR() { return  (classMask & mask_2) != 0; }
	public boolean isMask_3_CHL() { return  (classMask & mask_3) != 0; }
	public boolean isMask_4_MCRCC() { return  (classMask & mask_4) != 0; }
	public boolean isMask_5_DZero() { return  (classMask & mask_5) != 0; }
	public boolean isMask_6_CDF() { return  (classMask & mask_6) != 0; }
	public boolean isMask_7_WebUser() { return  (classMask & mask_7) != 0; }
	public boolean isMask_8_Minimal() { return  (classMask & mask_8) != 0; }
	public boolean isMask_9_Operations() { return  (classMask & mask_9) != 0; }
	public boolean isMask_10_KTev() { return  (classMask & mask_10) != 0; }
	public boolean isMask_11_AccelPrgmmer() { return  (classMask & mask_11) != 0; }
	public boolean isMask_12_Meson() { return  (classMask & mask_12) != 0; }
	public boolean isMask_13_Proton() { return  (classMask & mask_13) != 0; }
	public boolean isMask_14_CentralOther() { return  (classMask & mask_14) != 0; }
	public boolean isMask_15_CentralServ() { return  (classMask & mask_15) != 0; }
	public boolean isMask_16_Pbar() { return  (classMask & mask_16) != 0; }
	public boolean isMask_17_FSWriteOK() { return  (classMask & mask_17) != 0; }
	public boolean isMask_18_Development() { return  (classMask & mask_18) != 0; }
	public boolean isMask_19_Collider() { return  (classMask & mask_19) != 0; }
	public boolean isMask_20_Linac() { return  (classMask & mask_20) != 0; }
	public boolean isMask_21_Booster() { return  (classMask & mask_21) != 0; }
	public boolean isMask_22_MainInjector() { return  (classMask & mask_22) != 0; }
	public boolean isMask_23_SwitchYard() { return  (classMask & mask_23) != 0; }
	public boolean isMask_24_Tevatron() { return  (classMask & mask_24) != 0; }
	public boolean isMask_25_NuMI() { return  (classMask & mask_25) != 0; }
	public boolean isMask_26_BooNE() { return  (classMask & mask_26) != 0; }
	public boolean isMask_27_RF() { return  (classMask & mask_27) != 0; }
	public boolean isMask_28_Frig() { return  (classMask & mask_28) != 0; }
	public boolean isMask_29_RPC() { return  (classMask & mask_29) != 0; }
	public boolean isMask_30_RemoteSet() { return  (classMask & mask_30) != 0; }
	public boolean isMask_31_Manager() { return (classMask & mask_31) != 0; }

	
	
	/**
	 * Codes for the ownership field; nothing in this class enforces that only these are stored.
	 */
	public final static int PERMANENT_OWN = 1;
	public final static int TEMPORARY_OWN = 2;
	
	private int CaseFlag = 0;
	/**
	 * Defaults to temporary ownership when no setter has run.
	 */
	private int Ownership = TEMPORARY_OWN;
	/**
	 * Labels for privilegeType; they are public, static and not final, so any code can reassign
	 * them.
	 */
	public static String PRIVILEGE_ACCOUNT = "Account";
	public static String PRIVILEGE_NODE = "Node";
	public static String PRIVILEGE_SERVICE = "Service";
	public static String PRIVILEGE_ENGINE_STARTUP = "Engine";
	public static String PRIVILEGE_OAC = "OAC";
	// Single-bit masks for the privilege class mask
	public static int mask_0 = 0x01;
	public static int mask_1 = 0x02;
	public static int mask_2 = 0x04;
	public static int mask_3 = 0x08;
	public static int mask_4 = 0x10;
	public static int mask_5 = 0x20;
	public static int mask_6 = 0x40;
	public static int mask_7 = 0x80;
	public static int mask_8 = 0x100;
	public static int mask_9 = 0x200;
	public static int mask_10 = 0x400;
	public static int mask_11 = 0x800;
	public static int mask_12 = 0x1000;
	public static int mask_13 = 0x2000;
	public static int mask_14 = 0x4000;
	public static int mask_15 = 0x8000;
	public static int mask_16 = 0x10000;
	public static int mask_17 = 0x20000;
	public static int mask_18 = 0x40000;
	public static int mask_19 = 0x80000;
	public static int mask_20 = 0x100000;
	public static int mask_21 = 0x200000;
	public static int mask_22 = 0x400000;
	public static int mask_23 = 0x800000;
	public static int mask_24 = 0x1000000;
	public static int mask_25 = 0x2000000;
	public static int mask_26 = 0x4000000;
	public static int mask_27 = 0x8000000;
	public static int mask_28 = 0x10000000;
	public static int mask_29 = 0x20000000;
	public static int mask_30 = 0x40000000;
	/**
	 * This literal is Integer.MIN_VALUE, so the value is negative; the bit tests still work
	 * because they compare against zero rather than testing sign. These constants are not final,
	 * and reassigning one changes which bit every instance's matching getter and setter use.
	 */
	public static int mask_31 = 0x80000000; //(integer)
	

	
}
