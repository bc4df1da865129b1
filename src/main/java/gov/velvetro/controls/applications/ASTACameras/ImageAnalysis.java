/*
 * Reduces an image to two one-dimensional profiles and gives each to its own ProjectionAnalysis.
 * The X profile averages every column and the Y profile averages every row, over the region of
 * interest when one is set and over the whole image otherwise. The constructor builds both
 * profiles from the full image, because _roi is still null at that point. setROI rebuilds both
 * profiles and sets or resets the analysis limits to match. analyze runs both analyses, the
 * getters read results back from them, and the setters pass baselines and initial guesses to the
 * matching axis.
 */
package gov.velvetro.controls.applications.ASTACameras;

import java.awt.Color;
import java.awt.image.BufferedImage;

public class ImageAnalysis{

    public ImageAnalysis(BufferedImage image){
        _image = image;
        _xProjAnalysis = new ProjectionAnalysis(generateXProjection());
        _yProjAnalysis = new ProjectionAnalysis(generateYProjection());
    }

    public void analyze() throws Exception{
        _xProjAnalysis.analyze();
        _yProjAnalysis.analyze();
    }

    /**
     * Takes only the blue component of the packed RGB value as the intensity, and Color(int)
     * ignores alpha. For example, a pixel 0x336699 counts as 0x99 = 153.
     */
    public static int calcIntensity(int rgb){
        Color c = new Color(rgb);
        return c.getBlue();
    }

    /**
     * Gives one value per image column: the mean intensity of that column over the ROI's rows, or
     * over all rows when no ROI is set. Columns outside the ROI are still computed, so the array
     * always spans the full width. Example: a 4-row image whose column 2 has blues 10, 20, 30, 40
     * gives xProjection[2] = 25.
     */
    public double[] generateXProjection(){
        double[] xProjection = new double[_image.getWidth()];
        for(int x = 0; x != _image.getWidth(); x++){
            xProjection[x] = 0;
            // The ROI rows must lie inside the image, because getRGB throws for coordinates
            // outside it.
            for(int y = (_roi == null ? 0 : _roi.getY()); y != (_roi == null ? _image.getHeight() : _roi.getY() + _roi.getHeight()); y++){
                xProjection[x] += calcIntensity(_image.getRGB(x, y));
            }
            xProjection[x] /= (_roi == null ? _image.getHeight() : _roi.getHeight());
        }
        return xProjection;
    }

    /**
     * Works like generateXProjection turned sideways: one mean per image row, averaged over the
     * ROI's columns or over all columns.
     */
    public double[] generateYProjection(){
        double[] yProjection = new double[_image.getHeight()];
        for(int y = 0; y != _image.getHeight(); y++){
            yProjection[y] = 0;
            for(int x = (_roi == null ? 0 : _roi.getX()); x != (_roi == null ? _image.getWidth() : _roi.getX() + _roi.getWidth()); x++){
                yProjection[y] += calcIntensity(_image.getRGB(x, y));
            }
            yProjection[y] /= (_roi == null ? _image.getWidth() : _roi.getWidth());
        }
        return yProjection;
    }

    /**
     * These getters do not call analyze themselves. They return element 0 of whatever amplitude or
     * position array the analysis currently holds.
     */
    public double getAmplitudeX() throws Exception{
        if(_xProjAnalysis == null)
            throw new Exception("Analysis not done!");
        return _xProjAnalysis.getAmplitudes()[0];
    }

    public double getAmplitudeY() throws Exception{
        if(_yProjAnalysis == null)
            throw new Exception("Analysis not done!");
        return _yProjAnalysis.getAmplitudes()[0];
    }

    public double getPositionX() throws Exception{
        if(_xProjAnalysis == null)
            throw new Exception("Analysis not done!");
        return _xProjAnalysis.getPositions()[0];
    }

    public double getPositionY() throws Exception{
        if(_yProjAnalysis == null)
            throw new Exception("Analysis not done!");
        return _yProjAnalysis.getPositions()[0];
    }

    public ProjectionAnalysis getProjectionAnalysisX(){
        return _xProjAnalysis;
    }

    public ProjectionAnalysis getProjectionAnalysisY(){
        return _yProjAnalysis;
    }

    public double getSigmaX() throws Exception{
        if(_yProjAnalysis == null)
            throw new Exception("Analysis not done!");
        return _xProjAnalysis.getSigma();
    }

    public double getSigmaY() throws Exception{
        if(_yProjAnalysis == null)
            throw new Exception("Analysis not done!");
        return _yProjAnalysis.getSigma();
    }

    public double[] getXGaussianCurve(){
        if(_xProjAnalysis == null) return null;
        return _xProjAnalysis.getGaussianCurve();
    }

    public double[] getYGaussianCurve(){
        if(_yProjAnalysis == null) return null;
        return _yProjAnalysis.getGaussianCurve();
    }

    /**
     * Stores the ROI and reloads both analyses with fresh projections. With an ROI, the X limits
     * become the ROI's column span and the Y limits its row span; for example, an ROI at x=100
     * with width 50 sets X limits 100 to 150. Passing null restores full-image projections and
     * resets the limits. Exceptions from load or the limit calls are printed and swallowed, which
     * leaves whatever state had been reached.
     */
    public void setROI(RegionOfInterest roi){
        _roi = roi;
        try{
            if(_roi == null){
                _xProjAnalysis.load(generateXProjection());
                _yProjAnalysis.load(generateYProjection());
                _xProjAnalysis.resetLimits();
                _yProjAnalysis.resetLimits();
            }
            else{
                _xProjAnalysis.load(generateXProjection());
                _yProjAnalysis.load(generateYProjection());

                _xProjAnalysis.setLimits(_roi.getX(), _roi.getX() + _roi.getWidth());
                _yProjAnalysis.setLimits(_roi.getY(), _roi.getY() + _roi.getHeight());
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Baseline and guess setters pass their values straight to one axis's analysis, with no checks
     * here.
     */
    public void setXBaseline(double baseline){
        _xProjAnalysis.setBaseline(baseline);
    }

    public void setYBaseline(double baseline){
        _yProjAnalysis.setBaseline(baseline);
    }

    public void setXGuess(double amplitude, double position, double xSigma, double offset){
        _xProjAnalysis.setGuess(amplitude, position, xSigma, offset);
    }

    public void setYGuess(double amplitude, double position, double ySigma, double offset){
        _yProjAnalysis.setGuess(amplitude, position, ySigma, offset);
    }

    /**
     * The image is kept so that setROI can regenerate both projections from it.
     */
    private BufferedImage _image;
    private ProjectionAnalysis _xProjAnalysis;
    private ProjectionAnalysis _yProjAnalysis;
    private RegionOfInterest _roi;
};
