/*
 * Plain holder for one set of moment values returned by Moments.calculate; PSFMoments copies its
 * fields into a sheet row and image row.
 */
package plugins.ofuica.psfmoments;

public class Result {
	int plan;

	double a0;
	double b0;
	double E0;
	double Angle0;
	double R0;
	double a1;
	double b1;
	double x1;
	double y1;

	double E1;
	double Angle1;
	double R1;
	double Xc;
	double Yc;
	
	double u00;
	double n20;
	double n02;
	double n40;
	double n04;
	double n11; 
	double n31; 
	double n13; 
	double n22; 
	double n21; 
	double n12; 
	double n03; 
	double n30;
}
