package gov.velvetro.controls.webapps.errors;

/**
 * Formatted text I/O utility buffer
 */
class LineBuffer
{
	static final int LEFT = 0;
	static final int RIGHT = 1;
	static final int CENTER = 2;

	/**
	 * One line must fit in 1024 chars, counting one separator blank per field.
	 */
	char[] buf = new char[1024];
	int pos = 0;

	/**
	 * Build up line in internal buffer
	 */
	void print(String line, int width, int just)
	{
		// LEFT pads or cuts to width. RIGHT pads on the left, so "42" at width 5 gives "   42".
		int i, j;
		if (just == LEFT)
		{
			for (i = 0, j = line.length(); i < width; i++)
				buf[pos++] = i < j ? line.charAt(i) : ' ';
		} else if (just == RIGHT)
		{
			int pad = width - line.length();
			for (i = 0, j = 0; i < width; i++, pos++)
			{
				buf[pos] = i < pad ? ' ' : line.charAt(j++);
			}
		}
		buf[pos++] = ' '; // trailing blank separating the fields
	}

	int size()
	{
		return pos;
	}

	char[] getLine()
	{
		// Returns the line built so far and resets pos for the next line.
		char[] line = new char[pos];
		System.arraycopy(buf, 0, line, 0, pos);
		pos = 0;
		return line;
	}
}
