package gov.velvetro.controls.applications.ASTACameras;

import java.awt.image.BufferedImage;

public class PseudoColorImageRenderer extends ImageRenderer
{
	// CONSTANTS
	public static final String LUT_NONE = "None";
	public static final String LUT_JET = "Jet";
	public static final String[] LOOKUP_TABLES = { LUT_NONE, LUT_JET };
	
	// DATA
	private String _lut = LUT_NONE;
	/**
	 * The table is static, so the first constructor builds it and every later instance shares it.
	 */
	private static int[] _lookup = null;

	public PseudoColorImageRenderer()
	{
		if(_lookup == null)
		{
			_lookup = new int[256];
			
			for(int i=0; i!=256; i++)
			{
				// x runs from 0 to just under 4 across the 256 inputs. Each channel is a clipped
				// triangle offset along that range.
				double x = 4.0 * (double)(i) / (double)(256);
				
				double r = 255.0 * Math.min(Math.max(Math.min(x-1.5, -x+4.5),0), 1);
				double g = 255.0 * Math.min(Math.max(Math.min(x-0.5, -x+3.5),0), 1);
				double b = 255.0 * Math.min(Math.max(Math.min(x+0.5, -x+2.5),0), 1);
				
				// Packed as 0xRRGGBB with no alpha. Input 0 gives 0x00007F (dark blue), and 128
				// gives 0x7FFF7F.
				_lookup[i] = (int)b + ((int)g << 8) + ((int)r << 16);
			}
		}
	}
	
	/**
	 * bw must be in 0..255, or the table lookup throws.
	 */
	public int _map(int bw) 
	{
		return _lookup[bw];
	}

	public BufferedImage render(BufferedImage src) 
	{
		// With no table selected, the source image itself is returned, not a copy.
		if(_lut.equals(LUT_NONE))
			return src;
		
		BufferedImage dest = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
		
		for(int x=0; x!=src.getWidth(); x++)
		{
			for(int y=0; y!=src.getHeight(); y++)
			{
				// Take the lowest (blue) byte of the pixel as a black and white pixel value
				int bw = src.getRGB(x, y) & 0xFF;
				
				// Map the pixel to the look up table
				bw = _map(bw);
				
				// Draw mapped value into the image
				dest.setRGB(x, y, bw);
			}
		}
		
		return dest;
	}

	public void selectLUT(String lut) 
	{
		_lut = lut;
	}
}
