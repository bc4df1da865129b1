package gov.velvetro.controls.applications.tel2bpm.constants;

/**
 * Each default path is paired with the property key it belongs to; every default path is an empty
 * string.
 */
public class Directories {
	
	
//---------------Default open structure file path
private static final String defaultOpenSructureFilePath = ""; 	
private static final String defaultOpenSructureFilePathKey = "defaultOpenStructureFilePath"; 	


//---------------Default save structure file path
private static final String defaultSaveSructureFilePath = ""; 	
private static final String defaultSaveSructureFilePathKey = "defaultSaveStructureFilePath"; 	


//---------------Default AK_ORM_OnQuads file path
private static final String defaultAK_ORM_OnQuadsFilePath = ""; 	
private static final String defaultAK_ORM_OnQuadsFilePathKey = "defaultAK_ORM_OnQuadsFilePath"; 

//---------------Default AK_ORM_OnDipoles file path
private static final String defaultAK_ORM_OnDipolesFilePath = ""; 	
private static final String defaultAK_ORM_OnDipolesFilePathKey = "defaultAK_ORM_OnDipolesFilePath"; 	

//---------------Default dispersion file path
private static final String defaultDispersionFilePath = ""; 	
private static final String defaultDispersionFilePathKey = "defaultDispersionFilePath"; 	
	
	
}
