package gov.velvetro.controls.fe.irm.Classic.Protocol;

/**
 * Hands out list numbers for requests, wrapping back to 5 after 127.
 */

public class ListNumbers {

  int listNumber;

  public int get() {
    listNumber++;
    if (listNumber > 127) listNumber = 5;
    return listNumber;
  }

  public int last() {
    return listNumber;
  }

}
