/*
 * Draws a float array as a row of filled bars on a black AWT component, with optional per-bar
 * labels and a ymin/ymax caption. setTable stores the data and marks the range stale. At paint,
 * recount recomputes the y extrema, the pixels per bar kx and the vertical scale ky. paintTable
 * then draws each bar as a four-point polygon inside a 5-pixel margin. setYExtrema calls recount
 * before applying its own min and max, so they stay in force until the next setTable.
 */
package gov.velvetro.controls.applications.thinlet.BarGraphics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;

import javax.swing.RepaintManager;

public class BarGraph extends Component{
private static final long serialVersionUID = 1L;
public BarGraph(){
setBackground(Color.BLACK);
}
private Color fillColor=Color.GREEN;
private Color edgeColor=Color.RED;
private Rectangle rec=new Rectangle(640,350);
private DecimalFormat df=new DecimalFormat("#####0.000");
public void paint(Graphics g){
Graphics2D g2d=(Graphics2D)g;
Rectangle r1=this.getBounds();
// The scales are recomputed only when the size changes. The origin is moved to 0,0 because
// drawing uses local coordinates.
if((r1.width!=rec.width)||(r1.height!=rec.height)){
rec=r1;
rec.y=0;rec.x=0;
// Needed on resize, because recount returns early once the data is counted and would otherwise
// keep the scales for the old size.
ky=(float)(rec.height-10)/(ymax-ymin);
if(data!=null)kx=(rec.width-10)/data.length;
}
g2d.setColor(this.getBackground());
g2d.fillRect(0,0,rec.width,rec.height);
this.recount();
this.paintTable(g);
String str="ymin="+df.format(this.ymin)+" ymax="+df.format(this.ymax);
java.awt.geom.Rectangle2D strR=g.getFontMetrics().getStringBounds(str,g);
g.setColor(edgeColor);
// The caption goes at the top when ymax and the range midpoint are positive, and at the bottom
// otherwise.
if((ymax>0)&&(((ymin+ymax)*0.5)>0))g.drawString(str,(int)(rec.width-strR.getWidth()-10),(int)(strR.getHeight()+10));
else g.drawString(str,(int)(rec.width-strR.getWidth()-10),rec.height-(int)(strR.getHeight()+10));
}
public static void pln(Object o){System.out.println(o);}
private void paintTable(Graphics g){
if(data==null)return;
Graphics2D g2d=(Graphics2D)g;
int xarr[],yarr[];
for(int i=0;i<data.length;i++){
if(Float.isNaN(data[i]))continue;
xarr=new int[4];
// Bar i spans 5+i*kx to 5+(i+1)*kx; with kx=213, bar 1 spans x 218 to 431.
xarr[0]=5+(int)(i*kx);
xarr[1]=5+(int)(i*kx);
xarr[2]=5+(int)((i+1)*kx);
xarr[3]=5+(int)((i+1)*kx);
yarr=null;
// The three cases pick the bar baseline: the bottom edge when all values are positive, the top
// edge when all are negative (h-5-(h-10) = 5), otherwise the zero line. For example, h=110,
// ymin=-2, ymax=2 gives ky=25, a zero line at 105-50=55, and a value of 1 reaching 105-75=30.
if(ymin>0){
yarr=new int[4];
yarr[0]=rec.height-5;
yarr[1]=rec.height-5-(int)((data[i]-ymin)*ky);
yarr[2]=rec.height-5-(int)((data[i]-ymin)*ky);
yarr[3]=rec.height-5;
}else if((ymin<0)&&(ymax<0)){
yarr=new int[4];
yarr[0]=rec.height-5+(int)((ymin-ymax)*ky);
yarr[1]=rec.height-5-(int)((data[i]-ymin)*ky);
yarr[2]=rec.height-5-(int)((data[i]-ymin)*ky);
yarr[3]=rec.height-5+(int)((ymin-ymax)*ky);
}else if(ymin<=0){
yarr=new int[4];
yarr[0]=rec.height-5+(int)((ymin)*ky);
yarr[1]=rec.height-5-(int)((data[i]-ymin)*ky);
yarr[2]=rec.height-5-(int)((data[i]-ymin)*ky);
yarr[3]=rec.height-5+(int)((ymin)*ky);
}
// A bar whose top equals its baseline is widened to 2 pixels high so it stays visible.
if(yarr[0]==yarr[1]){yarr[0]=yarr[0]-1;yarr[1]=yarr[1]+1;yarr[2]=yarr[2]+1;yarr[3]=yarr[3]-1;}
g2d.setColor(fillColor);
g2d.fillPolygon(xarr,yarr,4);
g2d.setColor(edgeColor);
g2d.drawPolygon(xarr,yarr,4);
if(labels!=null){
if(labels[i]!=null){
// The label sits just above the bar's baseline when the range is mostly positive, and just below
// it otherwise.
if((ymax>0)&&(((ymin+ymax)*0.5)>0))g2d.drawString(labels[i],xarr[0]+3,yarr[0]-5);
else g2d.drawString(labels[i],xarr[0]+3,yarr[0]+12);
}
}
}
}
public float getYMax(){return ymax;}
public float getYMin(){return ymin;}
public void setYExtrema(float min,float max){
recount();
ymin=min;
ymax=max;
ky=(float)(rec.height-10)/(ymax-ymin);
repaint();
}
private String[] labels=null;
public void setLabels(String[]l){labels=l;}
private float data[]=null;
private float kx=1;
private float ky=1;
private float ymin=Float.MAX_VALUE;
private float ymax=Float.MIN_VALUE;
private boolean recounted=false;
public void setTable(float data[]){setTable(data,null);}
public void setTable(float data[],String l[]){
this.data=data;
recounted=false;
labels=l;
}
public void recount(){
if((recounted)||(data==null))return;
// Integer division: a width of 650 with 3 bars gives kx=640/3=213, leaving one pixel unused.
kx=(rec.width-10)/data.length;
ymin=Float.MAX_VALUE;
// Starting from the opposite extremes lets the first non-NaN value set both ymin and ymax.
ymax=-Float.MAX_VALUE;
for(int i=0;i<data.length;i++){
if(Float.isNaN(data[i]))continue;
if(data[i]<ymin)ymin=data[i];
if(data[i]>ymax)ymax=data[i];
}
ky=(float)(rec.height-10)/(ymax-ymin);
recounted=true;
}
/**
 * The RepaintManager is shared, so double buffering is off for all its components while this paint
 * runs.
 */
public void print(Graphics g){
disableDoubleBuffering();
paint(g);
enableDoubleBuffering();
}
public void disableDoubleBuffering(){
RepaintManager currentManager=RepaintManager.currentManager(this);
currentManager.setDoubleBufferingEnabled(false);
}
public void enableDoubleBuffering(){
RepaintManager currentManager=RepaintManager.currentManager(this);
currentManager.setDoubleBufferingEnabled(true);
}
}
