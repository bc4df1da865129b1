/*
 * Holds the pixels, offset and size of one named plot marker, and keeps a fixed catalogue of them
 * with one array of icons per marker shape. Lookups by name use a map built on first use from the
 * catalogue; lookups by name and size then scan the matching row. Serialization writes only the
 * name and size, and readResolve swaps the stream copy for the catalogue entry, so a deserialized
 * icon is the catalogue instance.
 */
package gov.velvetro.controls.tools.plot.icon;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

class PlotIconRaw implements Serializable {

    static final long serialVersionUID = 2387923227771353444L;

    /**
     * Geometry and pixels are transient; they come back from the catalogue, not from the stream.
     */
    private final transient int x;
    private final transient int y;
    private final transient int width;
    private final transient int height;
    private final String name;
    private final int size;
    private final transient int pix[];

    PlotIconRaw(String name, int size, int x, int y, int width, int height, int pix[]) {
        this.name = name;
        this.size = size;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.pix = pix;
    }


public String toString() {
return name + " " + size;
}


    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public int[] getPix() {
        return pix;
    }



    private void writeObject(ObjectOutputStream s) throws IOException {
        s.defaultWriteObject();
    }

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        s.defaultReadObject();
    }

    /**
     * Returns the matching catalogue entry instead of the freshly read object, whose transient
     * fields are zero or null; an unknown name or size fails deserialization.
     */
    private Object readResolve() throws InvalidObjectException {
        PlotIconRaw o = lookup(name,size);
        if(o == null) {
            throw new InvalidObjectException("Invalid name or size for icon");
        }
        return o;
    }

    /**
     * Blank icons (all pixels off) of one name at the odd sizes 1 to 9, each (2 * size + 1)
     * pixels square and centred on its point.
     */
    static PlotIconRaw[] blank(String name) {
        // Five slots give sizes 1, 3, 5, 7 and 9. For i = 2, size 5 gives a side of 11 and an
        // offset of -5, so the point sits on the centre pixel, with 121 zeroed pixels.
        PlotIconRaw icons[] = new PlotIconRaw[5];
        for (int i = 0; i < icons.length; i++) {
            int size = 2 * i + 1;
            int side = 2 * size + 1;
            icons[i] = new PlotIconRaw(name, size, -size, -size, side, side, new int[side * side]);
        }
        return icons;
    }

    private static Map<String,PlotIconRaw[]>hashMap = null;

    static PlotIconRaw[] lookup(String name) {
        // The map is filled once; a catalogue row that is null or holds only nulls gets no key.
        if(hashMap == null) {
            hashMap = new HashMap<String,PlotIconRaw[]>();
            for(int i=0; i<defaultIcons.length; i++) {
                if(defaultIcons[i]==null) continue;
                for(int j=0; j<defaultIcons[i].length; j++) {
                    if(defaultIcons[i][j] == null) continue;
                    hashMap.put(defaultIcons[i][j].name,defaultIcons[i]);
                    // Only the first non-null entry supplies the key, so every icon in that row is
                    // found under its name.
                    break;
                }
            }
        }
        return hashMap.get(name);
    }

    static PlotIconRaw lookup(String name, int size) {
        PlotIconRaw aicon[] = lookup(name);
        if(aicon == null) return null;
        for(int i=0; i<aicon.length; i++) {
            if(aicon[i]==null) continue;
            // The first icon of matching size wins; the result is null when the name is unknown or
            // no icon has that size.
            if(aicon[i].size == size) return aicon[i];
        }
        return null;
    }

    private static String names[] = null;

    static String[] getNames() {
        if(names == null) {
            // The result stays index-aligned with the catalogue, so a row with no non-null icon
            // leaves a null entry; every caller gets the same cached array.
            names = new String[defaultIcons.length];
            for(int i=0; i<defaultIcons.length; i++) {
                if(defaultIcons[i] == null) continue;
                for(int j=0; j<defaultIcons[i].length; j++) {
                    if(defaultIcons[i][j] == null) continue;
                    names[i] = defaultIcons[i][j].name;
                    break;
                }
            }
        }
        return names;
    }


    /**
     * Each row is one shape's DATA array; the row order here is the order getNames reports.
     */
    private static final PlotIconRaw defaultIcons[][] = {

        SolidSquare.DATA,
        SolidCircle.DATA,
        SolidDiamond.DATA,
        SolidUpTriangle.DATA,
        SolidDownTriangle.DATA,
        SolidLeftTriangle.DATA,
        SolidRightTriangle.DATA,

        ThickOutlineSquare.DATA,
        ThickOutlineCircle.DATA,
        ThickOutlineDiamond.DATA,
        ThickOutlineUpTriangle.DATA,
        ThickOutlineDownTriangle.DATA,
        ThickOutlineLeftTriangle.DATA,
        ThickOutlineRightTriangle.DATA,

        OutlineSquare.DATA,
        OutlineCircle.DATA,
        OutlineDiamond.DATA,
        OutlineUpTriangle.DATA,
        OutlineDownTriangle.DATA,
        OutlineLeftTriangle.DATA,
        OutlineRightTriangle.DATA,

        Plus.DATA,
        Cross.DATA,
        Star.DATA,
        LeftSemicircle.DATA,
        RightSemicircle.DATA,
        TopSemicircle.DATA,
        BottomSemicircle.DATA,

        SquarePlus.DATA,
        SquareCross.DATA,
        SquareStar.DATA,
        SquareDot.DATA,
        CirclePlus.DATA,
        CircleCross.DATA,
        CircleStar.DATA,
        CircleDot.DATA,

        ULArrow.DATA,
        URArrow.DATA,
        LLArrow.DATA,
        LRArrow.DATA,

	Smile.DATA,
	Frown.DATA,

        Poker.DATA,
        Peace.DATA,
        Logo.DATA,
        Female.DATA,
        Male.DATA,
        RadWarning.DATA,
        YinYang.DATA
    };

}
