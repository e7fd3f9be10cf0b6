/*
 * Puts one Browse button on the page and reports the user's choice back to page JavaScript. When
 * the "folders" parameter is "true", a Swing chooser limited to directories opens in the directory
 * remembered in a temp file, and the directory it ends in is written back there afterwards.
 * Otherwise the AWT file dialog built in init is shown. Either path ends by calling the function
 * named by onSelect with the chosen path and the context parameter, or onCancel with only the
 * context.
 */
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Scanner;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.UIManager;

import netscape.javascript.JSObject;

public class FileSelectorApplet extends JApplet
{

    private static final long serialVersionUID = -183744140366848223L;

    // this shows an error.
    private void showError(Exception ex) {
        // The exception message is the single argument to the page's alert; if that call fails
        // too, the error is only printed, so the two methods never call each other in a loop.
        String[] args = new String[1];
        args[0] = ex.getMessage();
        JSObject win = JSObject.getWindow(this);
        try {
            win.call("alert", args);
        }
        catch(Exception e) {
            System.out.println("Error:  " + e);
        }
    }

	// calls the named JavaScript function on the page; a missing or empty name is skipped
	private void callJavaScript(String func, Object... params) {
        if (func == null || func.length() == 0) return;
        JSObject win = JSObject.getWindow(this);
        try
        {
            // The varargs array becomes the JavaScript argument list, so the order given by the
            // caller is the order the page function sees.
            win.call(func, params);
        }
        catch(Exception e)
        {
        	System.out.println("error: " + e.getMessage());
        	e.printStackTrace();
            // A failed page call is printed with its stack trace and also shown to the user
            // through the browser alert.
            showError(e);
        }
    }

    /**
     * Writes the path as UTF-8 to one fixed file name in java.io.tmpdir; any I/O failure is
     * swallowed, leaving the file as it was or absent.
     */
    protected static void saveTempFile(String directory)
    {
    	try
    	{
	    	File f = new File(System.getProperty("java.io.tmpdir"), "FileSelectorApplet.tmp");
	    	if(f.exists()) f.delete(); // recreate
	    	
	    	f.createNewFile();
	    	
	    	FileOutputStream fos = new FileOutputStream(f);
	    	OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF-8");
	    	
	    	writer.write(directory);
	    	
	    	writer.close();
	    	fos.close();
	    	
	    }
	    catch (Exception e)
	    {
	    }
    }
    
    /**
     * Returns the first line of that temp file, or "" when the file is missing or cannot be read,
     * including when it is empty and nextLine throws.
     */
    protected static String loadTempFile()
    {
    	String directory = "";
    	try
    	{
	    	File f = new File(System.getProperty("java.io.tmpdir"), "FileSelectorApplet.tmp");
	    	if(!f.exists()) return "";
	    	
	    	Scanner scanner = new Scanner(f, "UTF-8");
	    	directory = scanner.nextLine();
	    	scanner.close();
	    	
	    }
	    catch (Exception e)
	    {
	    	
	    }
    	return directory;
    }

    /**
     * Created once in init and reused on every click; the frame is only the owner the FileDialog
     * constructor needs.
     */
    Frame m_frame;
    FileDialog m_fileDialog;

    public void init() {
    	try
        { 
          // A missing look and feel is ignored and the default one stays.
          UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
    	catch (Exception e){}

        m_frame = new Frame();
        m_fileDialog = new FileDialog(m_frame, "Select File", FileDialog.LOAD);

        JButton loadButton = new JButton("Browse...");

		ActionListener al =
            new ActionListener()
            {
				public void actionPerformed(ActionEvent actionEvent)
                {
					if("true".equalsIgnoreCase(getParameter("folders")))
					{						
							JFileChooser jfc = new JFileChooser();
							try
				        	{
								// Starts where the previous selection ended; any failure leaves
								// the chooser at its default start.
								jfc.setCurrentDirectory(new File(loadTempFile()));
				        	}
				        	catch(Exception e){}
				        	
							if("true".equalsIgnoreCase(getParameter("folders")))
							{
								jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
								jfc.setDialogTitle("Select folder");
							}
							else
							{
								jfc.setDialogTitle("Select file");
							}
							jfc.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
							int result = jfc.showDialog(null, "Select");
				        	
							try
				        	{
								// Saved whether the user approved or cancelled, so the next open
								// starts in the last folder browsed.
								saveTempFile(jfc.getCurrentDirectory().getAbsolutePath());
				        	}
				        	catch(Exception e){}
				        	
							if(result == JFileChooser.CANCEL_OPTION)
							{
								callJavaScript(getParameter("onCancel"), getParameter("context"));
							}
							else
							{
								System.out.println("Selected file " + jfc.getSelectedFile().getAbsolutePath());
								callJavaScript(getParameter("onSelect"), jfc.getSelectedFile().getAbsolutePath(), getParameter("context"));
							}
					}
					else
					{		
	                    // The dialog is modal, so this call blocks until the user closes it and
	                    // getFile below reads the result.
	                    m_fileDialog.setVisible(true);
	                    
	                    m_fileDialog.toFront();
	                    
	                    String selectedFile = m_fileDialog.getFile();
	                    String selectedDirectory = m_fileDialog.getDirectory();

	                    m_fileDialog.setVisible(false);
	                    m_frame.setVisible(false);
	
	                    // A null or empty file name means the dialog was cancelled.
	                    if(selectedFile == null || selectedFile.length() == 0)
		                {
			                 callJavaScript(getParameter("onCancel"), getParameter("context"));
		                }
		                else
		                {
		                	// For example, directory "/home/u/" and file "a.txt" give
		                	// "/home/u/a.txt".
		                	String selectedPath = selectedDirectory+selectedFile;
		                	callJavaScript(getParameter("onSelect"), selectedPath, getParameter("context"));
		                }
					}
                }
            };

        loadButton.addActionListener(al);

        add(loadButton);
    }

    public void stop() {
    	System.out.println("Stopping applet...");
        super.stop();
    }

    public void destroy() {
        super.destroy();
        // Dropping the references after the superclass teardown lets the frame and dialog be
        // collected.
        m_fileDialog = null;
        m_frame = null;
    }

}
