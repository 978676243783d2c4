/*
 * Entry point that builds one menu canvas and one level canvas up front and switches the display
 * between them; startApp and showBattle both show the menu canvas.
 */
package battle;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BattleMIDlet extends MIDlet
{
	BattleCanvas menuScreen;
	SmsCanvas levelScreen;
       	public	boolean running=true;
    
	public BattleMIDlet()
	{
		menuScreen=new BattleCanvas(this);
		levelScreen=new SmsCanvas(this);
	}

    public final void showBattle()
    {
		Display.getDisplay(this).setCurrent(menuScreen);
	}
    
    public final void showLevel(short stage)
    {
		// The level canvas is restarted for the requested stage before it becomes visible.
		levelScreen.start2(stage, (short)1);
		Display.getDisplay(this).setCurrent(levelScreen);    
    }
   

    public final void startApp()
    {
		Display.getDisplay(this).setCurrent(menuScreen);
      }
	
    public final void pauseApp()
    {

        
    }

    public final void destroyApp(boolean unconditional)
    {
       
    }

}
