/*
 * Holds the result of an error lookup: whether an error was found, its set, index and store
 * positions, and an error text.
 */
package gov.velvetro.controls.applications.osda;

public class DBError {
	private boolean found;
	private int set;
	private int index;
	private int store;
	private String ACNetError;
	
	/**
	 * Starts as "no error", with zero positions and empty text.
	 */
	public DBError() {
		found = false;
		set = 0;
		index = 0;
		store = 0;
		ACNetError = "";
	}
	
	public int 		getSet() 	 	 { return set; 		 }
	public int 		getIndex() 	 	 { return index; 	 }
	public int 		getStore() 	 	 { return store; 	 }
	public boolean	foundError() 	 { return found;	 }
	public String 	getACNetError()	 { return ACNetError;}

	public void setSet(int setIndex) 	 	 { set = setIndex;		}
	public void setIndex(int indexInSet) 	   	  { index = indexInSet;  }
	public void setStore(int indexInStore) 	 { store = indexInStore;}
	public void setError(boolean error)	 	  { found = error;	    }
	public void setACNetError(String error)	   { ACNetError = error; }


	
}
