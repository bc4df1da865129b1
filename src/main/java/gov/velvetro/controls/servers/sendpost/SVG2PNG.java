package gov.velvetro.controls.servers.sendpost;

import java.io.ByteArrayOutputStream;

import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;

/**
 * Reads an SVG document from a URL and renders it as PNG bytes, at the document's own size or at
 * a given width and height. Returns null when the document cannot be read or rendered.
 */
public class SVG2PNG {

    public byte[] convert( String url ) {
        return convert( url, 0, 0 );
    }

    public byte[] convert( String url, int width, int height ) {
        try {
            PNGTranscoder transcoder = new PNGTranscoder();
            if ( width > 0 && height > 0 ) {
                transcoder.addTranscodingHint( PNGTranscoder.KEY_WIDTH, Float.valueOf( width ) );
                transcoder.addTranscodingHint( PNGTranscoder.KEY_HEIGHT, Float.valueOf( height ) );
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            transcoder.transcode( new TranscoderInput( url ), new TranscoderOutput( png ) );
            png.flush();
            return png.toByteArray();
        } catch ( Exception e ) {
            System.out.println( "SVG2PNG: couldn't convert '" + url + "': " + e );
            return null;
        }
    }
}
