/*
 * Record of one device's display and hardware description: names, three labels with size and
 * colour settings, location values, two line and colour pairs, state text and colour pairs, plus
 * scaling and a Vacval value. Fields are package-private, so other classes in the package may read
 * and write them. The no-argument constructor zeroes numbers and blanks strings. The three long
 * constructors differ only in whether permit and average are short or int, and they narrow every
 * int argument to short by casting, so values outside -32768..32767 wrap, for example 40000
 * becomes -25536.
 */
package gov.velvetro.controls.applications.LookupVac;

import gov.velvetro.controls.daq.scaling.ReadSetScaling;

import java.awt.Color;

class DeviceDescription {

 String  label;
 String  label2;
 String  label3;
 String  dev_name;
 short   array_index;
 int	 dev_index;
 short 	 dev_type;
 short house;
 short  entry;
 short  conv;
 short  subpage;
 short crate;
 short slot;
 short channel;
 short  alarm;
 short label_size;
 short label_size2;
 short label_size3;
 short label_colf;
 short label_colf2;
 short label_colf3;
 /**
  * Two-element array whose indexes 0 and 1 are filled from line0 and line1 by the long
  * constructors.
  */
 short[] line;
 /**
  * Two-element array whose indexes 0 and 1 are filled from colf0 and colf1 by the long
  * constructors.
  */
 short[] colf;
 short permit;
 short average;
 short duplicate;
 String on_text;
 Color  on_text_color;
 String off_text;
 Color  off_text_color;
 String ready_text;
 Color  ready_text_color;
 String tripped_text;
 Color  tripped_text_color;
 String remote_text;
 Color  remote_text_color;
 String local_text;
 Color  local_text_color;
 String positive_text;
 Color  positive_text_color;
 String negative_text;
 Color   negative_text_color;
 /**
  * Starts null in every constructor.
  */
 ReadSetScaling rss;
 /**
  * Starts false in every constructor.
  */
 boolean active_device;
 /**
  * No constructor sets it, so it starts null.
  */
 Vacval fesd;
    

 /**
  * Leaves the state text and colour fields, fesd, subpage and slot at their defaults, so the texts
  * and colours are null until set from outside.
  */
 public DeviceDescription(){
	 line=new short[2];
	 colf=new short[2];
	  dev_name = new String();
	  array_index = 0;
	  dev_index=0;
	  label = new String();
	  label2 = new String();
	  label3 = new String();
	  house =0;
	  dev_type = 0;
	  entry = 0;
	  conv=0;
	  crate=0;
	  channel=0;
	  alarm=0;
	  label_size = 0;
	  label_size2 = 0;
	  label_size3 = 0;
	  label_colf = 0;
	  label_colf2=0;
	  label_colf3 = 0;
	  line[0] = 0;
	  line[1] = 0;
	  colf[0] = 0;
	  colf[1] = 0;
	  permit = 0;
	  average=0;
	  duplicate = 0;
	  rss=null;
	  active_device=false;

 };
	
/**
 * Takes permit, average and duplicate as short; only the int arguments are narrowed by casts.
 */
public DeviceDescription(int house,String dev_name, short array_index, int dev_index,  short dev_type,
				  int entry, int conv, int crate,  int slot,  int channel,
				  short alarm,String label,String label2,String label3, int label_size,int label_size2,int label_size3, 
				  int label_colf,int label_colf2, int label_colf3, 
				  int line0,int line1, int colf0,int colf1, 
				  short permit,short average, short duplicate ){
	

	// Both arrays are allocated here before their two slots are filled, so line and colf always
	// have length 2.
	line=new short[2];
	colf=new short[2]; 
	this.line[0]=(short)line0;
	this.line[1]=(short)line1; 
	this.colf[0]=(short)colf0; 
	this.colf[1]=(short)colf1; 
	// Copying with new String requires dev_name, label, label2 and label3 to be non-null, or a
	// NullPointerException is thrown.
	this.dev_name = new String(dev_name);
	  this.array_index = array_index;
	  this.dev_index=dev_index;
	  this.label = new String(label);
	  this.label2 = new String(label2);
	  this.label3 = new String(label3);
	  this.house = (short)house;
	  this.dev_type = dev_type;
	  this.entry = (short)entry;
	  this.conv=(short)conv;
	  this.crate=(short)crate;
	  this.slot=(short)slot;
	  this.channel=(short)channel;
	  this.alarm=alarm;
	  this.label_size = (short)label_size;
	  this.label_size2 = (short)label_size2;
	  this.label_size3 = (short)label_size3;
	  this.label_colf = (short)label_colf;
	  this.label_colf2 =(short)label_colf2;
	  this.label_colf3 = (short)label_colf3;
	  this.permit = permit;
	  this.average=average;
	  this.duplicate = duplicate;
	  rss=null;
	  active_device=false;
};

/**
 * Takes average as an int and narrows it when assigned; Java picks this overload when permit is a
 * short and average is an int.
 */
public DeviceDescription(int house,String dev_name, short array_index, int dev_index,  short dev_type,
		  int entry, int conv, int crate,  int slot,  int channel,
		  short alarm,String label,String label2,String label3, int label_size,int label_size2,int label_size3, 
		  int label_colf,int label_colf2, int label_colf3, 
		  int line0,int line1, int colf0,int colf1, 
		  short permit,int average, short duplicate ){
		
	
	line=new short[2];
	colf=new short[2]; 
	this.line[0]=(short)line0;
	this.line[1]=(short)line1; 
	this.colf[0]=(short)colf0; 
	this.colf[1]=(short)colf1; 
	this.dev_name = new String(dev_name);
	this.array_index = array_index;
	this.dev_index=dev_index;
	this.label = new String(label);
	this.label2 = new String(label2);
	this.label3 = new String(label3);
	this.house = (short)house;
	this.dev_type = dev_type;
	this.entry = (short)entry;
	this.conv=(short)conv;
	this.crate=(short)crate;
	this.slot=(short)slot;
	this.channel=(short)channel;
	this.alarm=alarm;
	this.label_size = (short)label_size;
	this.label_size2 = (short)label_size2;
	this.label_size3 = (short)label_size3;
	this.label_colf = (short)label_colf;
	this.label_colf2 =(short)label_colf2;
	this.label_colf3 = (short)label_colf3;
	this.permit = permit;
	this.average=(short)average;
	 
	this.duplicate = duplicate;
	rss=null;
	active_device=false;
};
	 
/**
 * Takes both permit and average as int and narrows them to short; this is the only overload that
 * accepts an int permit.
 */
public DeviceDescription(int house,String dev_name, short array_index, int dev_index,  short dev_type,
								 		 int entry, int conv, int crate,  int slot,  int channel,
										 short alarm,String label,String label2,String label3, int label_size,int label_size2,int label_size3, 
										 int label_colf,int label_colf2, int label_colf3, 
										 int line0,int line1, int colf0,int colf1, 
										 int permit,int average, short duplicate ){
	
	  	line=new short[2];
		colf=new short[2]; 
		this.line[0]=(short)line0;
		this.line[1]=(short)line1; 
		this.colf[0]=(short)colf0; 
		this.colf[1]=(short)colf1; 
		this.dev_name = new String(dev_name);
		this.array_index = array_index;
		this.dev_index=dev_index;
		this.label = new String(label);
		this.label2 = new String(label2);
		this.label3 = new String(label3);
		this.house = (short)house;
		this.dev_type = dev_type;
		this.entry = (short)entry;
		this.conv=(short)conv;
		this.crate=(short)crate;
		this.slot=(short)slot;
		this.channel=(short)channel;
		this.alarm=alarm;
		this.label_size = (short)label_size;
		this.label_size2 = (short)label_size2;
		this.label_size3 = (short)label_size3;
		this.label_colf = (short)label_colf;
		this.label_colf2 =(short)label_colf2;
		this.label_colf3 = (short)label_colf3;
		this.permit = (short)permit;
		this.average=(short)average;
		 
		this.duplicate = duplicate;
		
		rss=null;
		active_device=false;
	};
};
