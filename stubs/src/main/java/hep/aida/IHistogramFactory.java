/*
 * Stand-in for hep.aida.IHistogramFactory of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface IHistogramFactory {
	ICloud1D createCloud1D(String path);

	ICloud1D createCloud1D(String path, String title);

	ICloud1D createCloud1D(String path, String title, int nMax, String options);

	ICloud2D createCloud2D(String path);

	ICloud2D createCloud2D(String path, String title);

	IHistogram1D createHistogram1D(String path, int bins, double lowerEdge, double upperEdge);

	IHistogram1D createHistogram1D(String path, String title, int bins, double lowerEdge, double upperEdge);

	IHistogram2D createHistogram2D(String path, int binsX, double lowerX, double upperX, int binsY, double lowerY, double upperY);

	IProfile1D createProfile1D(String path, int bins, double lowerEdge, double upperEdge);

	IProfile1D createProfile1D(String path, String title, int bins, double lowerEdge, double upperEdge);
}
