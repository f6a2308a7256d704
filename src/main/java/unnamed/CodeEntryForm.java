/*
 * Shows a numeric entry form with confirm and cancel commands. Either command empties the field
 * and returns the display to the MIDlet's full-screen main canvas, each with its own next screen
 * state.
 */
package unnamed;

import fugu.control.BlueToothGameMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class CodeEntryForm extends Form implements CommandListener {
    private BlueToothGameMIDlet game;
    private Command cancelCommand;
    private Command okCommand;
    private TextField codeField;

    public CodeEntryForm(BlueToothGameMIDlet midlet) {
        super("");
        this.game = midlet;
        this.okCommand = new Command("确认", 1, 1);
        this.cancelCommand = new Command("取消", 3, 1);
        // Constraint 2 is TextField.NUMERIC, so only digits are accepted, up to eight of them.
        this.codeField = new TextField("*输入识别码:", "", 8, 2);
        this.addCommand(this.cancelCommand);
        this.addCommand(this.okCommand);
        this.append(this.codeField);
        this.setCommandListener(this);
    }

    /**
     * The branches differ only in the screen state handed to the main canvas: 799 for confirm and
     * 777 for cancel. The field is cleared through the MIDlet's codeForm reference before
     * switching, so the form reopens blank.
     */
    public final void commandAction(Command cmd, Displayable dis) {
        if(cmd==this.okCommand) {
            game.codeForm.codeField.setString("");
            BlueToothGameMIDlet.mainCanvas.screenState = 799;
            BlueToothGameMIDlet.mainCanvas.setFullScreenMode(true);
            BlueToothGameMIDlet.display.setCurrent(BlueToothGameMIDlet.mainCanvas);
        }else if(cmd==cancelCommand) {
            game.codeForm.codeField.setString("");
            BlueToothGameMIDlet.mainCanvas.screenState = 777;
            BlueToothGameMIDlet.mainCanvas.setFullScreenMode(true);
            BlueToothGameMIDlet.display.setCurrent(BlueToothGameMIDlet.mainCanvas);
        }
    }

}
