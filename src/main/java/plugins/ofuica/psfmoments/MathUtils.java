package plugins.ofuica.psfmoments;

import icy.image.IcyBufferedImage;

public class MathUtils {

	/**
	 * Returns the 2D moment of an image given a pair of orders.
	 * Doesn't check that image has a valid 2D layout
	 * 
	 * @param image2d
	 * @param p
	 * @param q
	 * @return
	 */
	public static double moment(IcyBufferedImage image2d, int p, int q) {
		return moment(image2d, p, q, 0);
	}

	/**
	 * Returns the 2D moment of an image given a pair of orders.
	 * Doesn't check that the c channel of image has a valid 2D layout
	 * 
	 * @param image2d
	 * @param p
	 * @param q
	 * @param c
	 * @return the 2D moment of image
	 */
	public static double moment(IcyBufferedImage image2d, int p, int q, int c) {
		double s = 0;
		for (int y = 0; y < image2d.getHeight(); y++) {
			double yfactor = Math.pow(y, q);
			for (int x = 0; x < image2d.getWidth(); x++) {
				// Math.pow(0, 0) is 1, so order 0 weights every pixel by 1. Example: pixels 1 and
				// 3 at x=0 and x=1 give a p=1, q=0 moment of 0*1+1*3=3.
				double mult = Math.pow(x, p) * yfactor;
				s += mult * image2d.getData(x, y, c);
			}
		}
		return s;
	}

}
