/*
 * Carries a two-dimensional double array as a table cell whose numeric value is always NaN and
 * whose color is always black. Sizes are read as data.length rows and the length of row 0. The
 * convert methods resize by copying into a fresh zero-filled array.
 */
package gov.velvetro.controls.tools.TableCells;

import java.awt.Color;

public class Matrix implements Value {

	public Matrix (){}
	public Matrix (double[][] m) {data = m;}

	double [][] data = (double[][])null;
	public Object clone (){
		try  {      
			return super.clone();
		}
		catch( Exception e){
			return null;
		}
	}
	public void   setData ( double[][]data){this.data = data;}
        public double [][] getData() {return data;}
	public int xSize (){return (data==null)? 0 : data.length;}	
	/**
	 * Relies on row 0, so it assumes every row has the same length.
	 */
	public int ySize (){return (data==null)? 0 : data[0].length;}	
	public void   setValue       ( double v ) { }
	public double doubleValue    ()           { return Double.NaN; }
	public Color  getColor       ()           { return Color.black; }
	/**
	 * For {{1,2},{3,4}} the result is "Matrix:2 x 2\n1.0, 2.0\n3.0, 4.0\n".
	 */
	public String toString       ()           {
		String ret = "Matrix:";
		if(data==null) return ret+"null";
		else ret+=data.length+" x "+data[0].length+"\n";
		for(int x=0;x<data.length;x++){
			for(int y=0;y<data[x].length;y++){
				if(y!=0) ret+= ", ";
				ret+=""+data[x][y];
			}
			ret+="\n";
		}
		return ret;
	}
	/**
	 * Keeps the overlapping rows and pads with zero rows, e.g. going from 3 rows to 5 adds two
	 * zero rows, and going from 3 to 2 drops the last; does nothing when data is null, whereas
	 * convertXY builds a zero matrix even then.
	 */
	public void convertX(int new_xSize){
		if(data==null)return;
		double[][] matrix = new double[new_xSize][ySize()];
		for (int x=0;x<new_xSize;x++)
			for (int y=0;y<matrix[0].length;y++)
				matrix[x][y]=0;
		for (int x=0;x<new_xSize && x<data.length;x++){
			for (int y=0;y<matrix[0].length;y++)
				matrix[x][y]=data[x][y];
		}
		data = matrix;
	}
	public void convertY(int new_ySize){
		if(data==null)return;
		double[][] matrix = new double[xSize()][new_ySize];
		for (int x=0;x<matrix.length;x++)
			for (int y=0;y<new_ySize;y++)
				matrix[x][y]=0;
		for (int x=0;x<matrix.length;x++){
			for (int y=0;y<data[0].length && y<new_ySize;y++)
				matrix[x][y]=data[x][y];
		}
		data = matrix;
	}
	public void convertXY(int new_xSize, int new_ySize){
		double[][] matrix = new double[new_xSize][new_ySize];
		for (int x=0;x<matrix.length;x++)
			for (int y=0;y<new_ySize;y++)
				matrix[x][y]=0;
		if(data!=null)
		for (int x=0;x<data.length && x<new_xSize ;x++){
			for (int y=0;y<data[0].length && y<new_ySize;y++)
				matrix[x][y]=data[x][y];
		}
		data = matrix;
	}
	

}
