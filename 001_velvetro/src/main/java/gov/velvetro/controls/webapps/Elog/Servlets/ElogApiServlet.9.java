package gov.velvetro.controls.webapps.Elog.Servlets;

import gov.velvetro.controls.webapps.Elog.DataBase.ElogDataBase;
import gov.velvetro.controls.webapps.Elog.ElogCategory;
import gov.velvetro.controls.webapps.Elog.ElogFile;
import gov.velvetro.controls.webapps.Elog.ElogLog;
import gov.velvetro.controls.webapps.Elog.ElogUser;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogException;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogInvalidInputException;
import gov.velvetro.controls.webapps.Elog.JSON.ElogJSON;
import gov.velvetro.controls.webapps.Elog.Media.ElogMedia;
import gov.velvetro.controls.webapps.Elog.XML.ElogXML;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.xml.bind.JAXBException;

import org.apache.catalina.connector.ClientAbortException;
import org.jcodec.api.JCodecException;

/**
 * A simple API for the Elog system. Request parameters are read from the query string and the results are written
 * as JSON, JSONP, XML or plain text, or as the binary data, image or thumbnail of a file.
 */
public class ElogApiServlet extends HttpServlet
{
	private static final Logger	logger					= Logger.getLogger(ElogApiServlet.class.getName());

	
	
	/**
	 * Gets one or more files from a log.
	 */
	private void getFiles(ElogHttpServletRequest request, ElogHttpServletResponse response) throws SQLException, ElogInvalidInputException, JAXBException, IOException
	{
		Boolean includeAllData = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("doIncludeAllData"), false, false);
		Integer[] fileIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("fileId"), false, false);
		String[] fileNames = request.getStrings(ElogHttpServletRequest.getParameterNamesMap().get("fileName"), false, false, false);
		ElogFile[] files = null;
		
		if(includeAllData == null){
			throw new ElogInvalidInputException("Please specify if all file data should be included.");
		}
		
		// Get the files.
		files = getFiles(fileIds, fileNames, includeAllData);
		
		// Write the JSON or XML response.
		if(files != null){
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())){
				String callBack = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(callBack, files));
			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(files));
			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(files, "files"));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(files));
			}
		}
	}
	
	
	/**
	 * Gets the binary data (byte stream) of a file. The file MIME type will be set in the response header.
	 */
	private void getFileBinary(ElogHttpServletRequest request, ElogHttpServletResponse response) throws SQLException, ElogInvalidInputException
	{
		Integer fileId = request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("fileId"), false, false);
		ElogFile file = null;
		
		if(fileId == null){
			throw new ElogInvalidInputException("A file id must be supplied.");
		}
		
		// Get the file and write it out to the response.
		file = ElogDataBase.getFile(fileId);
		if(file != null){
			DataInputStream din = null;
			ServletOutputStream out = null;
			
			try {
				din = new DataInputStream(new ByteArrayInputStream(file.getBytes()));
				out = response.getOutputStream();
				
				if(file.getMimeType() == null || file.getMimeType().trim().length() == 0){
		    		// Set the mime type to binary.
		    		file.setMimeType("application/octet-stream");
		        	response.setHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
		    	} else {
		        	response.setHeader("Content-Disposition", "filename=\"" + file.getName() + "\"");
		        }
				response.setContentType(file.getMimeType());
				response.setContentLength(file.getBytes().length);

				// Loop through the file.
				int length = 0;
				byte[] bbuffDef = new byte[4096];
				while ((din != null) && ((length = din.read(bbuffDef)) != -1))
				{
	                out.write(bbuffDef, 0, length);
				}
			} catch(ClientAbortException e){
				logger.log(Level.FINE, "Client aborted streaming file.");
			} catch(IOException e){
				logger.log(Level.WARNING, "IOException while trying to read file bytes to stream.", e);
			} finally {
				// Close/destroy all resources.
				try {
					din.close();
					out.close();
				} catch(Exception e){}
			}	
		}
	}
	

    /**
	 * Get the File as an image
	 */
    private void getFileImage(ElogHttpServletRequest request, ElogHttpServletResponse response) throws ElogInvalidInputException, SQLException
	{
		Integer fileId = request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("fileId"), false, false);
		Boolean invertColors = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("invertColors"), false, false);
		Boolean mirrorHorizontal = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("mirrorHorizontal"), false, false);
		Boolean mirrorVertical = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("mirrorVertical"), false, false);
		Boolean greyScale = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("greyScale"), false, false);
		String title = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("title"), false, false);
		String titleColor = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("titleColor"), false, false);
		Double opacity = request.getDouble(ElogHttpServletRequest.getParameterNamesMap().get("opacity"), false, false);
		Double sizePercentage = request.getDouble(ElogHttpServletRequest.getParameterNamesMap().get("sizePercentage"), false, false);
		Double rotateAngle = request.getDouble(ElogHttpServletRequest.getParameterNamesMap().get("rotateAngle"), false, false);
		ElogFile file	= null;
		
		if(fileId == null){
			throw new ElogInvalidInputException("A file id must be supplied.");
		}
		if(opacity == null){
			opacity = 1.0;
		}
		if(sizePercentage == null || sizePercentage < 0 || sizePercentage > 1000 || sizePercentage.isNaN()){
			sizePercentage = 100.0;
		}
		if(rotateAngle == null || Math.abs(rotateAngle) > 360){
			rotateAngle = 0.0;
		}
		if(mirrorHorizontal == null){
			mirrorHorizontal = false;
		}
		if(mirrorVertical == null){
			mirrorVertical = false;
		}
		if(invertColors == null){
			invertColors = false;
		}
		if(greyScale == null){
			greyScale = false;
		}
		if(titleColor != null && (!titleColor.equalsIgnoreCase("White") && !titleColor.equalsIgnoreCase("Black") && !titleColor.equalsIgnoreCase("Red"))){
			titleColor = null;
		}
		
		// Get the file.
		file = ElogDataBase.getFile(fileId);
		if(file != null){
			// Set up the image information.
			String fileName = file.getName();
			String format = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
			String mimeType = file.getMimeType();
			byte[] bytes = file.getBytes();
			response.setHeader("Content-Disposition", "filename=\"" + fileName + "\"");
			response.setContentType(mimeType);
			
			if(mimeType.startsWith("image")){
				// Load up the image.
				InputStream in = null;
				ServletOutputStream out = null;
				try {
					in = new ByteArrayInputStream(bytes);
					out = response.getOutputStream();
					
					// Read the image.
					BufferedImage input = null;
					try {
						input = ImageIO.read(in);
					} catch(Exception e){
						throw new ElogException("Exception while trying to read image file. File Id: " + fileId + ", File name: " + fileName + ", Mime type: " + mimeType + ".");
					}
					
					// Process the image.
					BufferedImage output = null;
					int outputImageType = (greyScale) ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB;
					
					// Determine what the size of the output image will be.
					int newWidth = (int)((input.getWidth() * sizePercentage) / (double)100);
					int newHeight = (int)((input.getHeight() * sizePercentage) / (double)100);
					
					// Create a new image with the new size.
					output = new BufferedImage(newWidth, newHeight, outputImageType);
					Graphics2D g2D = (Graphics2D)output.getGraphics();
					
					// Set the image to have the specific opacity.
					g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity.floatValue()));
					
					// If it is scale down, or up, set it to use a bilinear filter so the final image does note have jagged lines.
					if(sizePercentage != 100){
						g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
					}
					
					// Mirror horizontal.
					int startWidth = 0;
					int endWidth = input.getWidth();
					if(mirrorHorizontal){
						startWidth = input.getWidth();
						endWidth = 0;
					}
					
					// Mirror vertical.
					int startHeight = 0;
					int endHeight = input.getHeight();
					if(mirrorVertical){
						startHeight = input.getHeight();
						endHeight = 0;
					}
					
					// Rotate.
					if(rotateAngle != 0){
						g2D.rotate(Math.toRadians(rotateAngle), (newWidth / 2), (newHeight / 2));
					}
					
					// Draw the image.
					g2D.drawImage(input, 0, 0, newWidth, newHeight, startWidth, startHeight, endWidth, endHeight, null);

					// Add the title if one was specified.
					if(title != null && title.length() > 0){
						// Set the correct font size to be used.
						g2D.setFont(new Font("Arial", Font.BOLD, 12));
						FontMetrics fm = g2D.getFontMetrics();

						// Increase the font size until the desired size is reached.
						for(int x = g2D.getFont().getSize(); x < 128; x++){
							g2D.setFont(new Font("Arial", Font.BOLD, x));
							fm = g2D.getFontMetrics();
							
							// 1/20th of the height seems like a reasonable size.
							if(fm.getHeight() >= (newHeight / 20)){
								break;
							}
						}
						
						// If a title color was not specified then base it off the pixel color.
						if(titleColor == null){
							// Average the pixel values of the drawn image.
							int pixelSum = 0;
							for(int x = 0; x < newWidth; x++){
								for(int y = 0; y < newHeight; y++){
									pixelSum += output.getRGB(x, y);
								}
							}
							g2D.setColor((pixelSum / (newWidth * newHeight)) < 125 ? Color.WHITE : Color.BLACK);
						} else if(titleColor.equalsIgnoreCase("White")){
							g2D.setColor(Color.WHITE);
						} else if(titleColor.equalsIgnoreCase("Black")){
							g2D.setColor(Color.BLACK);
						} else {
							g2D.setColor(Color.RED);
						}
						
						// Draw the string.
						g2D.drawString(title, ((newWidth / 2) - (fm.stringWidth(title) / 2)), (int)(fm.getHeight() * 2));
					}
					
					// Invert the colors.
					if(invertColors){
						// Inverts by negating the color (equivalent to rescaling by -1), and adding 255 to it, to stay in the [0,255] range.
						RescaleOp op = new RescaleOp(-1.0f, 255f, null);
			            output = op.filter(output, null);
			        }
					
					try {
						// Write out the new image.
						ImageIO.write(output, format, response.getOutputStream());
					} catch(ClientAbortException e){
						logger.fine("Client aborted this operation.");
					}
				} catch(IOException e){
					logger.severe(e.getMessage());
				} finally {
					// Close/destroy all resources.
					try {
						in.close();
						out.close();
					} catch(Exception e){}
				}
			} else {
				throw new ElogInvalidInputException("Invalid input while trying to get file image. File: " + fileId + " is not an image. ");
			}
		}
	}
    
    
    /**
	 * Gets the thumbnail of a file.
	 */
	private void getFileThumbnail(ElogHttpServletRequest request, ElogHttpServletResponse response) throws IOException, SQLException, ElogInvalidInputException, JCodecException
	{
		Integer fileId = request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("fileId"), false, false);
		Double thumbNailScale = request.getDouble(ElogHttpServletRequest.getParameterNamesMap().get("thumbnailScale"), false, false);
		Integer thumbNailQuality = request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("thumbnailQuality"), false, false);
		thumbNailScale = ((thumbNailScale != null) && (thumbNailScale >= 1 && thumbNailScale <= 10)) ? thumbNailScale : 1;
		thumbNailQuality = ((thumbNailQuality != null) && (thumbNailQuality >= 1 && thumbNailQuality <= 10)) ? thumbNailQuality : 4;
		
		// Get the file.
		ElogFile file = ElogDataBase.getFile(fileId);
		if(file != null){
			try {
				BufferedImage bufferedImage = ElogMedia.getThumbnail(file, thumbNailScale, thumbNailQuality);
	        	response.setHeader("Content-Disposition", "filename=\"" + file.getName().split("\\.")[0] + "_thumb.png" + "\"");
	        	response.setContentType("image/png");
				ImageIO.write(bufferedImage, "png", response.getOutputStream());
			} catch(ClientAbortException e){
				logger.log(Level.FINER, "Client aborted this operation.");
			}		
		}
	}	
	
	/**
	 * Gets a log by Id or name.
	 */
	private void getLog(ElogHttpServletRequest request, ElogHttpServletResponse response) throws SQLException, ElogInvalidInputException, IOException, JAXBException
	{
		Integer logId = request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("logId"), false, false);
		String logName = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("logName"), false, false);
		ElogLog log = null;
		
		if(logId == null && logName == null){
			throw new ElogInvalidInputException("A log id or log name must be supplied.");
		}
		
		// Get the log.
		if(logId != null){
			log = ElogDataBase.getLog(logId);
		} else {
			log = ElogDataBase.getLog(logName);
		}
		
		// Write the JSON or XML response.
		if(log != null){
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())){
				String callBack = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(callBack, log));
			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(log));
			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(log));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(log));
			}
		}
	}
	
	
	/**
	 * Gets all the categories for a given log.
	 */
	private void getLogCategories(ElogHttpServletRequest request, ElogHttpServletResponse response) throws SQLException, ElogInvalidInputException, JAXBException, IOException
	{
		Integer logId = request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("logId"), false, false);
		String logName = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("logName"), false, false);
		ElogCategory[] categories = null;
		
		if(logId == null && logName == null){
			throw new ElogInvalidInputException("A log id or log name must be supplied.");
		}
		
		// Get the categories.
		if(logId != null){
			categories = ElogDataBase.getLogCategories(logId);
		} else {
			categories = ElogDataBase.getLogCategories(logName);
		}
		
		// Write the JSON or XML response.
		if(categories != null){
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())){
				String callBack = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(callBack, categories));
			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(categories));
			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(categories, "categories"));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(categories));
			}
		}
	}
	
	
	/**
	 * Gets one or more logs by id or name.
	 */
	private void getLogs(ElogHttpServletRequest request, ElogHttpServletResponse response) throws SQLException, ElogInvalidInputException, JAXBException, IOException
	{
		Integer[] logIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("logId"), false, false);
		String[] logNames = request.getStrings(ElogHttpServletRequest.getParameterNamesMap().get("logName"), false, false, false);
		ElogLog[] logs = null;
		
		// Get the logs.
		logs = getLogs(logIds, logNames);
		
		// Write the JSON or XML response.
		if(logs != null){
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())){
				String callBack = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(callBack, logs));
			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(logs));
			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(logs, "logs"));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(logs));
			}
		}
	}
	
	
	/**
	 * Gets one or more logs by id or name. Only the categories will be displayed for each log.
	 */
	private void getLogsCategories(ElogHttpServletRequest request, ElogHttpServletResponse response) throws SQLException, ElogInvalidInputException, JAXBException, IOException
	{
		Integer[] logIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("logId"), false, false);
		String[] logNames = request.getStrings(ElogHttpServletRequest.getParameterNamesMap().get("logName"), false, false, false);
		ElogCategory[] logCategories = null;
		
		// Get the logs.
		logCategories = getLogsCategories(logIds, logNames);
		
		// Write the JSON or XML response.
		if(logCategories != null){
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())){
				String callBack = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(callBack, logCategories));
			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(logCategories));
			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(logCategories, "categories"));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(logCategories));
			}
		}
	}
	
	
	/**
	 * Gets one or more logs by id or name. Only the users will be displayed for each log.
	 */
	private void getLogsUsers(ElogHttpServletRequest request, ElogHttpServletResponse response) throws SQLException, ElogInvalidInputException, JAXBException, IOException
	{
		Integer[] logIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("logId"), false, false);
		String[] logNames = request.getStrings(ElogHttpServletRequest.getParameterNamesMap().get("logName"), false, false, false);
		ElogUser[] logUsers = null;
		
		// Get the logs.
		logUsers = getLogsUsers(logIds, logNames);
		
		// Write the JSON or XML response.
		if(logUsers != null){
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())){
				String callBack = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(callBack, logUsers));
			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(logUsers));
			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(logUsers, "users"));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(logUsers));
			}
		}
	}
	
	
	
}
