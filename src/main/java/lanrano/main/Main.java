/*
 * Starts the program. It loads the configuration, initializes the application object and hands it
 * that configuration, then builds the main window around the application and shows it.
 */
package lanrano.main;

import lanrano.application.LanraNo;
import lanrano.gui.MainFrame;

public class Main
{
    public Main()
    {
        Configuration configuration = new Configuration();
        configuration.load();
        
        LanraNo lanraNo = new LanraNo();
        lanraNo.init();
        lanraNo.setConfiguration(configuration);
        
        MainFrame mainFrame = new MainFrame(lanraNo);
        mainFrame.setConfiguration(configuration);
        mainFrame.setVisible(true);
    }
    
    public static void main(String[] args)
    {
        new Main();
    }
}
