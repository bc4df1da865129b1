/*
 * Computes, for one named antiproton transfer step, a per-bunch ratio of a numerator variable in
 * one case to a denominator variable in another, over 36 bunches. The step name chooses two
 * things: which shot type each case is built from, and which branch of getIt runs. Names starting
 * with Accum or Main Injector read from a second store, found through Utilities, as well as from
 * the given store. Each bunch is mapped to its injection set through a fixed table. Any
 * denominator below 1e-10 gives -1 for that bunch. The result array is cached after the first
 * successful getIt.
 */
package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;

class PbarStep
{
  /**
   * Matched by prefix or exact text both in the constructors and in getIt, so it must use the
   * exact spellings tested there.
   */
  private String theName;
  private String varNum;
  private String varDenom;
  /**
   * Set only by the six-argument constructor; the Accum branch of getIt subtracts it from the
   * denominator and fails while it is null.
   */
  private String varDenom2 = null;
  private Case ccNum = null;
  private Case ccDenom = null;
  /**
   * Length of the result and the range of bunch indices into pbarBunchInjectionSets, which holds
   * 36 entries.
   */
  int numBunch = 36;
  private double[] values = null;
  /**
   * Set true only at the end of a successful getIt.
   */
  private boolean isValid = false;


    /**
     * Maps bunch index to injection set: each run of four consecutive bunches shares one set, in
     * set order 1,4,7,2,5,8,3,6,9. Bunch 13 falls in the fourth group, so it uses set 2.
     */
    private int [] pbarBunchInjectionSets = {
       1,1,1,1,
       4,4,4,4,
       7,7,7,7,
       2,2,2,2,
       5,5,5,5,
       8,8,8,8,
       3,3,3,3,
       6,6,6,6,
       9,9,9,9 };

  public PbarStep(String name,
                  String vNum,
                  String vDenom,
                  String cNum,
                  String cDenom)
  {
      theName = name;
      varNum = vNum;
      varDenom = vDenom;
      // Accum names and "Main Injector Acceleration" take both cases from PbarTransferShot.
      // Coalescing takes its numerator from ColliderShot and its denominator from
      // PbarTransferShot. Every other name uses ColliderShot for both.
      if( name.startsWith("Accum") || name.equals(("Main Injector Acceleration")) )
      {
          ccNum = new Case("PbarTransferShot", cNum);
          ccDenom = new Case("PbarTransferShot", cDenom);
      }
      else if( name.equals("Main Injector Coalescing"))
      {
           ccNum = new Case("ColliderShot", cNum);
           ccDenom = new Case("PbarTransferShot", cDenom);
      }
      else
      {
          ccNum = new Case("ColliderShot", cNum);
          ccDenom = new Case("ColliderShot", cDenom);
      }
  }

    public PbarStep(String name,
                     String vNum,
                     String vDenom,
                     String vDenom2,
                     String cNum,
                     String cDenom)
     {
         theName = name;
         varNum = vNum;
         varDenom = vDenom;
         varDenom2 = vDenom2;
         // For a name not starting with Accum, prints a warning and returns with both cases null.
         if( !name.startsWith("Accum")) {
             System.out.println(" Unexpected, inconsistent constructor for PbarStep ");
             System.out.println("two-denominator variable only used for Accum Transfer");
             return;
         }
         ccNum = new Case("PbarTransferShot", cNum);
         ccDenom = new Case("PbarTransferShot", cDenom);
     }

  public String getName(){return theName;}
  public String getACNETVarNumerator() {return varNum; }
  public String getACNETVarDenominator() {return varDenom; }
  public String getCaseNameNumerator() {return ccNum.name; }
  public String getCaseNameDenominator() {return ccDenom.name; }


  /**
   * Returns the cached field itself, so a caller changing the array changes the cache. Returns
   * null while getIt keeps failing.
   */
  public double[] getResults( String aStore)
  {
    // getIt runs only while values is null. values is set only when getIt succeeds, so a false
    // return leaves it null and later calls try again.
    if( values == null) getIt( aStore);
    return values;
  }
 
  /**
   * Returns -1 when no data could be read, the same value used for a bunch with a near-zero
   * denominator. jBunch must lie in 0-35.
   */
  public double getResult( String aStore, int jBunch)
  {
    if( values == null) getIt( aStore);
    if( values == null) return -1;
    return values[jBunch];
  }

  /**
   * Returns false as soon as a needed variable is undefined, empty or of the wrong shape, and
   * leaves the cache untouched in that case.
   */
  public boolean getIt( String aStore)
  {
      // Throws NumberFormatException if the store text is not an integer.
      int storeNum = Integer.parseInt(aStore);

      Store myStore = new Store(aStore);
      Store myStorePb = null;
      // The second store is the transfer shot number that Utilities finds for this store number.
      if( theName.startsWith("Accum") || theName.startsWith("Main In"))
      {
          Utilities u1 = new Utilities();
          int pbStore = u1.getPbarTransferShotNumber( storeNum );
          myStorePb = new Store(pbStore);
      }

      Variable v1 = null;
      Variable v2 = null;

      // Only Scraping and the default branch below use v1 and v2 read here; the other branches
      // read their own variables.
      if( !( theName.startsWith("Main Inj") ||
        theName.startsWith("Accum") ||
      theName.equals("MI->TeV"))
      )
      {
        Variable t1 = new Variable(ccNum, varNum);
        v1 = myStore.getValueOfVariable(t1);
        Variable t2 = new Variable(ccDenom, varDenom);
        v2 = myStore.getValueOfVariable(t2);

        if( !v1.isDefined ) return false;
        if( !v2.isDefined ) return false;
        if( v1.isEmpty() ) return false;
        if( v2.isEmpty() ) return false;
      }
        Variable v3 = null;

      // Filled in a local array that is stored in the field only on success, so a false return
      // below caches nothing.
      double[] values = new double[numBunch];

      if( theName.startsWith("Accum") ||
          theName.startsWith("Main Inj"))
      {
          if( theName.startsWith("Accum")) {
              Variable t1 = new Variable(ccNum, varNum);
              v1 = myStorePb.getValueOfVariable(t1);
              Variable t2 = new Variable(ccDenom, varDenom);
              v2 = myStorePb.getValueOfVariable(t2);

              if (!v1.isDefined) return false;
              if (!v2.isDefined) return false;
              if (v1.isEmpty()) return false;
              if (v2.isEmpty()) return false;
              if( !v1.isArrayInSets()) return false;
              if( !v2.isScalarInSets()) return false;
              // Only a step built with the six-argument constructor can get past this check.
              if( varDenom2 == null ) return false;

              Variable t3 = new Variable(ccDenom, varDenom2);
              v3 = myStorePb.getValueOfVariable(t3);
              if( v3.isEmpty()) return false;
              if( !v3.isScalarInSets()) return false;

              //now can do the data processing
              for (int jb = 0; jb < numBunch; jb++)
              {
                  int iS = pbarBunchInjectionSets[jb];
                  // The denominator is the difference of two per-set scalars. With v2 = 1000 and
                  // v3 = 200 the denominator is 800; a v1 value of 40 then gives 0.1*40/800 =
                  // 0.005.
                  double denom = v2.getOneValueInSets(iS)
                      - v3.getOneValueInSets(iS);
                  // Zero, negative and tiny denominators all mark the bunch with -1 rather than
                  // dividing.
                  if (denom < 1.0e-10)
                  {
                      values[jb] = -1.0;
                  } else
                  {
                      values[jb] = 0.1*v1.getOneValueInSets(iS)
                          / denom;
                  }
              }
          }//accum
          else
          {
              //use set analysis
              Variable[] tv1=new Variable[4];
              // One variable per index k = 0-3, named I:A1 to I:A4. Acceleration reads the IWG
              // name in both cases from the transfer store. Coalescing reads ING from the collider
              // store over IWG from the transfer store.
              Variable[] tv2 = new Variable[4];
              String vName;
              for( int k =0; k< 4; k++) {
                  if( theName.equals("Main Injector Acceleration"))
                  {
                     vName = "I:A"+(k+1)+"IWG";
                     Variable ttv1 = new Variable(ccNum, vName);
                     tv1[k] = myStorePb.getValueOfVariable(ttv1);
                     Variable ttv2 = new Variable(ccDenom, vName);
                     tv2[k] = myStorePb.getValueOfVariable(ttv2);
                  }
                  else if( theName.equals("Main Injector Coalescing"))
                  {
                      Variable ttv1 = new Variable(ccNum, "I:A"+(k+1)+"ING");
                      tv1[k] = myStore.getValueOfVariable(ttv1);
                      Variable ttv2 = new Variable(ccDenom, "I:A"+(k+1)+"IWG");
                      tv2[k] = myStorePb.getValueOfVariable(ttv2);
                  }

                  if (tv1[k].isEmpty()) return false;
                  if (tv2[k].isEmpty()) return false;
              }

              //now can do the data processing
              for (int jb = 0; jb < numBunch; jb++)
              {
                  int iS = pbarBunchInjectionSets[jb];
                  // Bunch 13 uses set 2 and k = 1, that is, the I:A2 variables.
                  int k = jb%4;
                  double denom = tv2[k].getOneValueInSets(iS);
                  if (denom < 1.0e-10)
                  {
                      values[jb] = -1.0;
                  }
                  else
                  {
                      values[jb] = tv1[k].getOneValueInSets(iS)
                          / denom;
                  }
              }
          }//main injector
      }//main injector and accumulator
      else
      {
          // The numerator is a per-bunch array within set iS, read at the 1-based position jb+1.
          // The denominator is the ING scalar of index k in that set.
          if( theName.startsWith("MI->T"))
          {
              Variable t1 = new Variable(ccNum, varNum);
              v1 = myStore.getValueOfVariable(t1);
              if( v1.isEmpty() ) return false;
              Variable[] tv2 = new Variable[4];
              Variable ttv2;

              for( int k=0; k < 4; k++)
              {
                   ttv2 = new Variable(ccDenom, "I:A" + (k + 1) + "ING");
                   tv2[k] = myStore.getValueOfVariable(ttv2);
                  if (tv2[k].isEmpty()) return false;
              }

              for (int jb = 0; jb < numBunch; jb++)
              {
                  int iS = pbarBunchInjectionSets[jb];
                  int k = jb%4;
                  double denom = tv2[k].getOneValueInSets(iS);
                  if (denom < 1.0e-10)
                  {
                      values[jb] = -1.0;
                  } else
                  {
                      values[jb] = v1.getOneValueArrayInSet(iS, jb+1)
                          / denom;
                  }
              }
          }
          else if(theName.startsWith("Scrapi"))
          {
              //wcm intensity, so only should use the first set
              for (int jb = 0; jb < numBunch; jb++)
              {
                  // The denominator is read without a set, while the numerator comes only from set
                  // 1; both use 1-based bunch positions.
                  double denom = v2.getOneValueArray(jb+1);

                  if (denom < 1.0e-10)
                  {
                      values[jb] = -1.0;
                  } else
                  {
                      values[jb] = v1.getOneValueArrayInSet(1,jb + 1)
                          / denom;
                  }
              }
          }
          else
          {
              // Both arrays are read without a set, at the 1-based position jb+1.
              for (int jb = 0; jb < numBunch; jb++)
              {
                  double denom = v2.getOneValueArray(jb+1);
                  if (denom < 1.0e-10)
                  {
                      values[jb] = -1.0;
                  } else
                  {
                      values[jb] = v1.getOneValueArray(jb + 1)
                          / denom;
                  }
              }
          }
      }

    // The field takes the local array only here, after every bunch has been filled.
    this.values = values;
    isValid = true;
    return true;
  }
}
