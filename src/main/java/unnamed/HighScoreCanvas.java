/*
 * Full-screen canvas that downloads a score list over HTTP, splits it into text entries and draws
 * them over the game background, while a thread started in the constructor repaints every 60 ms.
 * Data flows from fetchScores into response, through parseScores into entries and count, and on to
 * paint. A failed download or a back key sets game.screenState to 2 and shows the main canvas.
 */
package unnamed;

import fugu.control.BlueToothGameMIDlet;
import fugu.control.GameScreen;

import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class HighScoreCanvas extends Canvas implements Runnable {
    private String response;

    /**
     * Only the value 1 makes fetchScores download; each call then advances any positive value, so
     * the fetch happens once.
     */
    int stage;

    private HttpConnection connection;

    /**
     * paint draws at most count - 1 entries, and a count of 0 draws none.
     */
    private int count = 0;

    private String[] entries;

    private BlueToothBattleCanvas game;


    public HighScoreCanvas(BlueToothBattleCanvas game) {
        this.game = game;
        stage = 0;
        this.setFullScreenMode(true);
        new Thread(this).start();
    }

    public final void fetchScores()
    {
        if(stage==1){
            try {
                response = "";

                String url = "http://www.highscores.example/backend/globalhighscore1.asp?game=BlueToothGame&series=N60&top=10";
                MessageLog.messages.addElement("start get score");
                Connection opened;
                XConnection smsConnection = new XConnection();
                if (url.startsWith("sms"))
                {
                    opened = smsConnection;
                }else
                {
                    opened = Connector.open(url);
                }
                connection = (HttpConnection) opened;
                MessageLog.messages.addElement("c="+connection);
                InputStream is = connection.openInputStream();
                MessageLog.messages.addElement("is="+is);
                // Each byte becomes one char, with no charset decoding.
                for (int c; (c = is.read()) != -1;)
                {
                    response += (char) c;
                }
                parseScores();
            }catch (Exception e)
            {
                MessageLog.messages.addElement("#error1");
                game.screenState = 2;
                BlueToothGameMIDlet.display.setCurrent(null);
                BlueToothGameMIDlet.display.setCurrent(BlueToothGameMIDlet.mainCanvas);
                e.printStackTrace();
            }
            finally
            {
                // Runs after success or failure; errors from close are ignored.
                if(connection!=null){
                    try {
                        connection.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        if(stage>0){
            stage+=1;
        }
        repaint();
    }

    /**
     * Expects entries ending in "~~" followed by '{' and the count, e.g. "A~~B~~{2": parsed is 2,
     * entries are "A" and "B", and the leftover "{2" ends the loop. Without '{', indexOf gives -1
     * and the whole body is parsed as the number.
     */
    private void parseScores() {
        try {
            int i = response.indexOf('{');
            int parsed = Integer.parseInt(response.substring(i + 1, response
                    .length()));
            // Out-of-range counts leave count at 0, so nothing is drawn.
            if (parsed < 0 || parsed > response.length()) {
                count = 0;
                return;
            }
            entries = new String[parsed];
            count = parsed;
            int count_ix = 0;
            while (true) {
                if (response.indexOf("~~") == -1) {
                    break;
                }
                entries[count_ix] = response.substring(0, response
                        .indexOf("~~"));
                response = response.substring(response.indexOf("~~") + 2);
                // Capping the index keeps surplus entries in the last slot rather than past the
                // array end; a count of 0 throws on the first store if any "~~" is present, and
                // that is caught below.
                if (count_ix < count - 1){
                    count_ix++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void paint(Graphics g) {
        // Layout assumes a 240x320 screen; anchor 20 is TOP|LEFT.
        g.setClip(0, 0, 240, 320);
        g.drawImage(BlueToothBattleCanvas.getBackgroundImage(game), 0, 0, 20);
        g.setColor(0xec3535);
        g.fillRect(0, 55, 240, 240);


        GameScreen.textRenderer.setStyle(GameScreen.textStyle);

        // Row i text sits at y = 100 + (i+1)*15 with a white rule 13 pixels lower, e.g. row 0 at
        // 115 and 128; a null slot ends the loop.
        for (int i = 0; i < count-1 && entries[i] != null; i++){

            GameScreen.textRenderer.drawString(g, entries[i],  240 / 2, 100 +
                    (i + 1) * 15, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xffffff);
            g.drawLine(40, 100 + 5 +
                    (i + 1) * 15 + 8, 200,100 + 5 +
                            (i + 1) * 15 + 8);
        }

        g.setColor(game.highlightColor);
        g.drawString("返回(#)", 205, 290, 17);
    }

    protected final void keyPressed(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_STAR:
            case -1:
            case Canvas.KEY_NUM2:
                break;

            case -5:
            case -7:
            case Canvas.KEY_POUND:
            case Canvas.KEY_NUM5:
                // If closing throws, control falls into the KEY_NUM8 case and does nothing more.
                try {
                    if (connection != null)
                        connection.close();
                    System.gc();
                    game.screenState = 2;
                    BlueToothGameMIDlet.display.setCurrent(BlueToothGameMIDlet.mainCanvas);

                    return;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            case Canvas.KEY_NUM8:
            case -2:
                break;
        }
    }

    public final void run() {
        do {
            repaint();
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (true);
    }
}
