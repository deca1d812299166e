package plugins.ofuica.psfmoments;

import icy.image.IcyBufferedImage;
import icy.image.IcyBufferedImageUtil;
import icy.math.ArrayMath;
import icy.sequence.Sequence;

import plugins.adufour.ezplug.EzStatus;

/**
 * Computes moments for each Z plane of a sequence (time 0, channel 0) and derives axis lengths,
 * angles and encircled intensities. calculate masks and rescales the sequence pixels in place.
 */
public class Moments {

	private final double maxRadius_;
	private final double precis_ = 0.01; /* fixes precision for round-off errors */
	private final double xs_;
	private final double ys_;
	private boolean normalize_ = true;

	/**
	 * maxRadius is half the smaller dimension minus one, e.g. 64x32 gives 15. A smaller dimension
	 * below 4 throws. xs and ys are pixel sizes and only scale lengths and offsets.
	 */
	public Moments(int X_dim, int Y_dim, double xs, double ys) throws Exception {
		/* maxRadius is set to half of the dimension of the image minus one pixel */
		maxRadius_ = X_dim > Y_dim ? (Y_dim / 2.) - 1 : (X_dim / 2.) - 1;
		xs_ = xs;
		ys_ = ys;
		if (maxRadius_ < 1)
			throw new Exception("maxRadius: Wrong interest region.");
	}

	public Moments(int X_dim, int Y_dim) throws Exception {
		this(X_dim, Y_dim, 1, 1);
	}

	public void setNormalize(boolean normalize) {
		normalize_ = normalize;
	}

	/**
	 * Always reads channel 0. Returns {v0m, v1m} with v0m = [u10, u01, u11, u20, u02, u00] and v1m
	 * = [u31, u13, u40, u04, u22, u21, u12, u30, u03]. Callers index by these positions. A zero
	 * u00 makes the centroid NaN or infinite.
	 */
	protected Object[] momentCentres(IcyBufferedImage image2d) {
		double[] v0m = new double[6];
		double[] v1m = new double[9];
		double u00;
		double u11, u20, u02, u10, u01;
		double u31, u13, u40, u04, u22, u21, u12, u30, u03;
		double x, y;
		int X_dim = image2d.getWidth();
		int Y_dim = image2d.getHeight();

		u00 = MathUtils.moment(image2d, 0, 0);
		u10 = MathUtils.moment(image2d, 1, 0);
		u01 = MathUtils.moment(image2d, 0, 1);

		/* MOMENTS OF THE FIRST TYPE (GEOMETRICAL MOMENTS) */
		/* calculate the central moments around the centre of gravity */
		u11 = u20 = u02 = 0;
		/* M11 will be explicitly calculated (symetric around Xc axis) */
		/* C O M P U T I N G M U [ 1 1 ] = M U [ 1 1 ] */
		for (int i = 0; i < X_dim; i++) {
			x = i - (u10 / u00);
			for (int j = 0; j < Y_dim; j++) {
				y = j - (u01 / u00);
				u11 += x * y * image2d.getData(i, j, 0);
			}
		}
		/* values below precis_ are treated as round-off errors */
		if (Math.abs(u11) < precis_)
			u11 = 0;
		/* C O M P U T I N G M U [ 2 0 ] = M U [ 2 0 ] */
		for (int i = 0; i < X_dim; i++) {
			double S = 0;
			for (int j = 0; j < Y_dim; j++) {
				S += image2d.getData(i, j, 0);
			}
			/* T will be regarded as x=i-(M10/M00) */
			double T = i - (u10 / u00);
			u20 += T * T * S;
		}
		/* C O M P U T I N G M U [ 0 2 ] = M U [ 0 2 ] */
		for (int j = 0; j < Y_dim; j++) {
			double S = 0;
			for (int i = 0; i < X_dim; i++) {
				S += image2d.getData(i, j, 0);
			}
			/* T will be regarded as y=j-(M01/M00) */
			double T = j - (u01 / u00);
			u02 += T * T * S;
		}

		/* put 0 order moments in a field, so they can be returned in */
		/* a collective manner */
		v0m[0] = u10;
		v0m[1] = u01;
		v0m[2] = u11;
		v0m[3] = u20;
		v0m[4] = u02;
		v0m[5] = u00;

		/* M[ij] */
		/* third and fourth order central moments */
		u31 = u13 = u40 = u04 = u22 = u21 = u12 = u30 = u03 = 0;
		for (int i = 0; i < X_dim; i++) {
			double X = i - (u10 / u00);
			double X2 = X * X;
			double X3 = X2 * X;
			double X4 = X3 * X;
			for (int j = 0; j < Y_dim; j++) {
				double Y = j - (u01 / u00);
				double Y2 = Y * Y;
				double Y3 = Y2 * Y;
				double Y4 = Y3 * Y;
				double value = image2d.getData(i, j, 0);
				u21 += X2 * Y * value;
				u31 += X3 * Y * value;
				u13 += X * Y3 * value;
				u12 += X * Y2 * value;
				u22 += X2 * Y2 * value;
				u40 += X4 * value;
				u04 += Y4 * value;
				u30 += X3 * value;
				u03 += Y3 * value;
			}
		}
		/* values below precis_ are treated as round-off errors */
		if (Math.abs(u31) < precis_)
			u31 = 0;
		if (Math.abs(u13) < precis_)
			u13 = 0;
		/* put higher order moments in a field, so they can be returned in a collective manner */
		v1m[0] = u31;
		v1m[1] = u13;
		v1m[2] = u40;
		v1m[3] = u04;
		v1m[4] = u22;
		v1m[5] = u21;
		v1m[6] = u12;
		v1m[7] = u30;
		v1m[8] = u03;

		return new Object[] { v0m, v1m };
	}

	/**
	 * Main-axis angle in degrees, in [-90, 90), from tan(2a) = 2*u11/(u20-u02). Example: u20 equal
	 * to u02 with u11 > 0 gives 45.
	 */
	protected double alpha0(double[] v0m) {
		double angle;
		double t, s;

		/* ALPHA0 */
		/* determine the angle for the main axis of the moment */
		t = v0m[3] - v0m[4]; /* u20 - u02 */
		s = 2 * v0m[2]; /* 2.0*u11 */

		/* to normalize the angle the precision must be identical with */
		/* the value for u11 */
		if (Math.abs(t) < precis_)
			t = 0;
		if (Math.abs(s) < precis_)
			s = 0;
		if (t == 0) {
			if (s == 0)
				return 0.0;
			else if (s > 0)
				angle = 45;
			else
				angle = -45;
			return angle;
		}
		if (s == 0) {
			if (t < 0)
				return -90.0;
			if (t > 0)
				return 0.0;
		}
		/* angle for the main axis of the moment */
		angle = 0.5 * Math.atan(s / t);
		if ((t < 0) && (s > 0))
			angle = angle + ((Math.PI / 2.0));
		if ((t < 0) && (s < 0))
			angle = angle - ((Math.PI / 2.0));

		/* radian to degree */
		return (angle * 180.0) / (Math.PI);
	}

	/**
	 * Same quadrant rules as alpha0, applied to the fourth-order pair. Only t is thresholded here;
	 * s is compared to zero exactly.
	 */
	protected double alpha1(double[] v1m) {
		double angle;
		double t, s;

		/* ALPHA1 */
		/* determine the angle for the maximum of the higher order moment */
		t = v1m[2] - v1m[3]; /* u40 - u04 */
		s = 2 * (v1m[0] + v1m[1]); /* 2.0 * ( u31 + u13 ) */

		/* to normalize the angle the precision must be identical with 
		 * the value for u11 (precis_ is for round-off error of double)
		 */
		if (Math.abs(t) < precis_)
			t = 0;
		if (t == 0) {
			if (s == 0)
				return 0.0;
			else if (s > 0)
				angle = 45;
			else
				angle = -45;
			return angle;
		}
		if (s == 0) {
			if (t < 0)
				return -90.0;
			if (t > 0)
				return 0.0;
		}
		/* angle for the main axis of the moment */
		angle = 0.5 * Math.atan(s / t);
		if ((t < 0) && (s > 0))
			angle = angle + ((Math.PI / 2.0));
		if ((t < 0) && (s < 0))
			angle = angle - ((Math.PI / 2.0));

		/* radian to degree */
		return (angle * 180.0) / (Math.PI);
	}

	public Result[] calculate(Sequence seq) {
		return calculate(seq, null);
	}

	public Result[] calculate(Sequence sequence, EzStatus status) {
		IcyBufferedImage I;
		int c = 0;

		int X_dim = sequence.getSizeX();
		int Y_dim = sequence.getSizeY();
		int Z_dim = sequence.getSizeZ();

		// normalize
		if (status != null)
			status.setMessage("preparing image...");
		// The sum over all Z planes is taken before masking. After scaling, the whole stack sums
		// to at most 1, not each plane.
		double totalsom = 0;
		if (normalize_) {
			for (int i = 0; i < Z_dim; i++) {
				I = sequence.getImage(0, i, c);
				Object dataXY = I.getDataXY(c);
				totalsom += ArrayMath.sum(dataXY, sequence.isSignedDataType());
			}
		}

		// set outside convolution region to 0.0
		for (int i = 0; i < Z_dim; i++) {
			// Progress reaches 1 on the last plane.
			if (status != null)
				status.setCompletion((1. + i) / Z_dim);

			I = sequence.getImage(0, i, c);
			I.beginUpdate();
			/* mask the interesting searching area */
			for (int j = 0; j < X_dim; j++) {
				double x = j;

				x = x - (X_dim / 2.0);
				x *= x;
				for (int k = 0; k < Y_dim; k++) {
					double y, mask;

					y = k;
					y = y - (Y_dim / 2.0);
					y *= y;

					mask = Math.sqrt(x + y);
					if (mask > maxRadius_)
						I.setData(j, k, 0, 0.0);
				}
			}

			/* normalize */
			if (normalize_) {
				Object dataXY = I.getDataXY(c);
				// A zero or negative total is skipped, since it would divide by zero or flip
				// signs.
				if (totalsom > 0)
					I.setDataXY(c, ArrayMath.multiply(dataXY, 1 / totalsom));
			}
			I.endUpdate();
		}

		double u00 = 0;
		double a = 0, b = 0;
		Result[] results = new Result[Z_dim];
		if (status != null)
			status.setMessage("computing moments...");
		for (int k = 0; k < Z_dim; k++) {
			if (status != null)
				status.setCompletion((1. + k) / Z_dim);

			IcyBufferedImage V0 = sequence.getImage(0, k, c);

			Object[] vms = momentCentres(V0);
			double[] v0m = (double[]) vms[0];
			/* 0 order moments can be needed by first order moments,
			 * so return when calling momentCentres */
			double[] v1m = (double[]) vms[1];
			// a holds the previous plane's u00 and b the current one. A plane whose u00 is zero or
			// equals the previous plane's is skipped and leaves a null entry in results.
			a = u00;
			u00 = v0m[5];
			b = u00;
			double u20 = v0m[3];
			double u02 = v0m[4];
			double u11 = v0m[2];
			double XC = v0m[0] / u00;
			double YC = v0m[1] / u00;
			double u31 = v1m[0];
			double u13 = v1m[1];
			double u40 = v1m[2];
			double u04 = v1m[3];
			double u22 = v1m[4];
			double u21 = v1m[5];
			double u12 = v1m[6];
			double u30 = v1m[7];
			double u03 = v1m[8];
			double angle0 = alpha0(v0m);
			double angle1 = alpha1(v1m);
			// The copy is taken before the first rotation, so the angle1 rotation starts from the
			// unrotated plane.
			IcyBufferedImage V0orig = IcyBufferedImageUtil.getCopy(V0);

			if ((u00 == 0) || (a == b)) {
				// Z planes but no image(s)
			} else {
				/* now properties of the digital images: SYMMETRY, MOM.NORM .... */

				double u002 = Math.pow(u00, 2.0);
				double u003 = Math.pow(u00, 3.0);
				double u0025 = Math.pow(u00, 2.5);

				Result result = new Result();
				result.plan = k;

				/* NOT ROTATION INVARIANT
				 normalized moments: divided by u00^2, u00^3 or u00^2.5
				*/
				result.n11 = u11 / u002;
				result.n20 = u20 / u002;
				result.n02 = u02 / u002;

				result.n40 = u40 / u003;
				result.n04 = u04 / u003;
				result.n31 = u31 / u003;
				result.n13 = u13 / u003;
				result.n22 = u22 / u003;

				result.n21 = u21 / u0025;
				result.n12 = u12 / u0025;
				result.n30 = u30 / u0025;
				result.n03 = u03 / u0025;

				V0 = IcyBufferedImageUtil.rotate(V0, XC, YC, angle0 * (Math.PI) / 180.0,
						IcyBufferedImageUtil.FilterType.BILINEAR);
				double[] para0 = rotCentralV0(V0, XC, YC);
				/* V0 is index V0[u,v] or V0[x,y] for order (0,0) moments
				 A0, B0 is length of the main axises
				 ANGLE0 relative angle compered to the Xc axis
				 Xc, Yc centre of gravity
				 ANGLE1= relative angle compered to the Xc axis
				 E is the intensity summed inside the radius R
				 */

				V0 = IcyBufferedImageUtil.rotate(V0orig, XC, YC, angle1 * (Math.PI) / 180.0,
						IcyBufferedImageUtil.FilterType.BILINEAR);
				double[] para1 = rotCentralV1(V0, XC, YC);

				// set pixel sizes
				para0[0] *= xs_;
				para0[1] *= ys_;

				para1[0] *= xs_;
				para1[1] *= ys_;
				para1[2] *= xs_;
				para1[3] *= ys_;

				result.a0 = para0[0];
				result.b0 = para0[1];
				result.E0 = para0[2];
				result.Angle0 = angle0;
				result.R0 = para0[3];

				result.a1 = para1[0];
				result.b1 = para1[1];
				result.x1 = para1[2];
				result.y1 = para1[3];
				result.E1 = para1[4];
				result.Angle1 = angle1;
				result.R1 = para1[5];

				result.Xc = XC;
				result.Yc = YC;
				result.u00 = u00;
				results[k] = result;
			}
		}

		return results;
	}

	/* rotation to the centre of gravity
	 see above
	 */
	protected double[] rotCentralV0(IcyBufferedImage V0, double XC, double YC) {
		double u20 = 0, u02 = 0;

		/* calculate M20 and M02 corresponding to the main axis of the moments */
		/* C O M P U T I N G M U [ 2 0 ] = M U [ 2 0 ]  : first v0_moment in X-dir */
		for (int i = 0; i < V0.getWidth(); i++) {
			double S = 0;
			double X;
			for (int j = 0; j < V0.getHeight(); j++) {
				S += V0.getData(i, j, 0);
			}
			/* X will be regarded as x=i-XC */
			X = i - (XC);
			u20 += X * X * S;
		}
		/* C O M P U T I N G M U [ 0 2 ] = M U [ 0 2 ]  : second v0_moment in Y-dir */
		for (int i = 0; i < V0.getHeight(); i++) {
			double S = 0;
			double Y;
			for (int j = 0; j < V0.getWidth(); j++) {
				S += V0.getData(j, i, 0);
			}
			/* Y will be regarded as y=i-YC */
			Y = i - (YC);
			u02 += Y * Y * S;
		}

		/* radius for relativ fast computing the encircled intensity */
		double R0;
		double[] para0 = new double[6];

		para0[0] = Math.sqrt(u20);
		para0[1] = Math.sqrt(u02);
		para0[2] = 0;
		R0 = Math.sqrt(0.5 * (u20 + u02));
		para0[3] = R0;
		para0[4] = u20;
		para0[5] = u02;

		/* fast computing of the 'encircled intensity' inside the radius R0 */
		for (int i = 0; i < V0.getWidth(); i++) {
			double x, y, r;

			x = i - XC;
			x *= x;
			for (int j = 0; j < V0.getHeight(); j++) {
				y = j - YC;
				y *= y;
				r = Math.sqrt(x + y);
				// Strict comparison: a pixel exactly at distance R0 is not counted.
				if (r < R0) {
					/* sum image intensity */
					para0[2] += V0.getData(i, j, 0);
				}
			}
		}

		return para0;
	}

	/* rotation to the max. irradiance (higher order moment)
	 see above
	 */
	protected double[] rotCentralV1(IcyBufferedImage V0, double XC, double YC) {
		int i, j;
		double u40, u04, u22, u21, u31, u13, u20, u02, u30, u03;
		double u12, u11;
		double X, X2, X3, X4, Y, Y2, Y3, Y4;
		u31 = u13 = u40 = u04 = u22 = u21 = u12 = u30 = u03 = u11 = u20 = u02 = 0;

		for (i = 0; i < V0.getWidth(); i++) {
			X = i - XC;
			X2 = X * X;
			X3 = X2 * X;
			X4 = X3 * X;
			for (j = 0; j < V0.getHeight(); j++) {
				Y = j - YC;
				Y2 = Y * Y;
				Y3 = Y2 * Y;
				Y4 = Y3 * Y;

				double val = V0.getData(i, j, 0);
				u11 += X * Y * val;
				u30 += X3 * val;
				u03 += Y3 * val;
				u31 += X3 * Y * val;
				u13 += X * Y3 * val;
				u40 += X4 * val;
				u04 += Y4 * val;
				u21 += X2 * Y * val;
				u12 += X * Y2 * val;
				u22 += X2 * Y2 * val;
				u20 += X2 * val;
				u02 += Y2 * val;
			}
		}

		/* radius for relativ fast computing the encircled intensity */
		double[] para1 = new double[16];

		// Example: u40=8, u22=2 and u20+u02=5 give sqrt(2)≈1.41.
		para1[0] = Math.sqrt((u40 + u22) / (u02 + u20));
		para1[1] = Math.sqrt((u04 + u22) / (u02 + u20));
		para1[2] = (u30 + u12) / (u02 + u20);
		para1[3] = (u03 + u21) / (u02 + u20);
		para1[4] = 0;

		// R1 is the root mean square of a1 and b1. Example: a1=2 and b1=1 give sqrt(2.5)≈1.58.
		double R1 = Math.sqrt(0.5 * (Math.pow(para1[0], 2.0) + Math.pow(para1[1], 2.0)));
		para1[5] = R1;
		/* fast computing of the 'encircled intensity' inside the radius R1 */
		for (i = 0; i < V0.getWidth(); i++) {
			double x = i - XC;
			x *= x;
			for (j = 0; j < V0.getHeight(); j++) {
				double y = j - YC;
				y *= y;
				double r = Math.sqrt(x + y);
				if (r < R1) {
					/* sum image intensity */
					para1[4] += V0.getData(i, j, 0);
				}
			}
		}

		/* put higher order moments in para1 */
		para1[6] = u40; /* u40 */
		para1[7] = u04; /* u04 */
		para1[8] = u11;
		para1[9] = u31; /* u31 */
		para1[10] = u13; /* u13 */
		para1[11] = u22; /* u22 */
		para1[12] = u21;
		para1[13] = u12;
		para1[14] = u03;
		para1[15] = u30;

		/* values below precis_ are treated as round-off errors */
		if (Math.abs(para1[2]) < precis_)
			para1[2] = 0;
		if (Math.abs(para1[3]) < precis_)
			para1[3] = 0;

		return para1;
	}
}
