package gov.velvetro.controls.webapps.codewatch2;

import java.sql.SQLException;

public interface Developer
{
    String getEmail();
    String getFullname();
    String getName();
    boolean isInactive();

    public void setCoor() throws SQLException;

    // The accessors throw no exception since they only read cached state; the setters and clearers
    // hit the database.
    boolean isCoor();

    boolean isWish();
    String getWishtype();
    boolean isAlt();

    public void clearWish() throws SQLException;

    public void setWish(String type, boolean alt) throws SQLException;

    boolean isStop();

    public void clearStop() throws SQLException;

    public void setStop() throws SQLException;
}
