/*
 * Observer used by HttpImageSetReader's main. It prints a delivered set's size and first file
 * name, or the stack trace of any error.
 */
package gov.velvetro.controls.applications.ASTACameras;

class HttpImageSetTest implements IImageSetReaderObserver {
	@Override
	public void imageSetUpdate(ImageSet set, Object source) {
		try {
			System.out.println("ImageSet size: " + set.size());
			System.out.println("First image is " + set.getFileName(0));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void imageSetException(Exception e, Object source) {
		e.printStackTrace();
	}
}
