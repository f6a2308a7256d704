/*
 * Runs a hand duel on a 240×320 full-screen canvas, where the player picks 1, 2 or 3 with the
 * number keys and the match ends when either side reaches three round wins. The opponent is a
 * random local pick in gameMode 0 or a Bluetooth peer in gameMode 1. paint is both renderer and
 * state machine: each call advances frameCount and moves the round through waiting for both
 * choices, a three-cycle spin animation and a reveal that scores the round. It finally shows a
 * game-over or lost-connection screen that hands control back to the MIDlet's main canvas.
 * keyPressed and the network polls in paint only set the shared public flags and selections that
 * paint consumes. loadImages must run before the canvas is shown, and each exit path in paint
 * calls releaseImages.
 */
package unnamed;

import fugu.control.BlueToothGameMIDlet;
import fugu.control.GameScreen;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * 猜拳游戏画布
 */
public final class HandDuelCanvas extends Canvas implements GameScreen, PlayerListener {
  /**
   * Toggled by the pound key or -7. While true, paint draws only the pause strip, and rounds and
   * network polls stand still.
   */
  public boolean paused;
  /**
   * True while the game waits for both players to choose. It is cleared when the spin is about to
   * start and set again when the reveal ends, and game over is only checked while it is true.
   */
  public boolean roundActive = true;
  public boolean reveal = false;
  public boolean localReady = false;
  public boolean spinning = false;
  public boolean resultPending = false;
  public boolean lastRoundWon = false;
  public boolean gameOver = false;
  public boolean oppReady = false;
  /**
   * keyPressed sets both send flags together in gameMode 1, but paint only consumes the one that
   * matches BlueToothGameMIDlet.isServer.
   */
  public boolean clientSendPending = false;
  public boolean serverSendPending = false;
  public boolean canSelect = true;
  public boolean connectionLost = false;
  public boolean exitRequested = false;
  /**
   * Wraps from 2000 back to 0. Modulo 8 it picks the spin frame, modulo 25 it paces the reconnect
   * countdown, and modulo 2 it flashes the reveal background.
   */
  public int frameCount;
  /**
   * The key chosen this round, 1 to 3, or 0 when none; mySelection keeps the value after
   * localChoice is reset for the spin.
   */
  public int localChoice;
  public int readyTimer = 0;
  public int revealTimer = 0;
  public int mySelection;
  public int oppSelection;
  public int spinCount = 0;
  /**
   * Round wins in the current match, and either reaching 3 ends it. myScore and oppScore instead
   * count won and lost matches and are incremented at game over.
   */
  public int myWins = 0;
  public int oppWins = 0;
  public int myScore = 0;
  public int oppScore = 0;
  public int totalScore;
  public int endDelay = 0;
  public int readyStage = 0;
  public int readyFrames = 0;
  /**
   * Drawn on the lost-connection screen and decremented once every 25 frames; only the value 10
   * needs two digit images.
   */
  public int reconnectCountdown = 10;

  private Player winPlayer;
  private Player losePlayer;
  Player gameWinPlayer;
  Player gameLosePlayer;
  private Image winImage;
  private Image loseImage;
  private Image wonImage;
  private Image lostImage;
  private Image panelBg;
  private Image dotEmpty;
  private Image dotFull;
  private Image[] leftHandAnims = new Image[8];
  private Image[] rightHandAnims = new Image[8];
  private Image[] countdownDigits = new Image[3];
  private Image[] panelDigits = new Image[10];
  private Image[] panelDigitsSmall = new Image[10];
  private Image tieImage;
  /**
   * Holds two images per choice: index (choice - 1) * 2 for the left hand and the next index for
   * the right.
   */
  private Image[] handImages = new Image[6];
  private Image bgMain;
  private Image bgBottom;
  private Image bgAlt;
  private Image waitBg;
  private Image[] handIdle = new Image[3];
  private Image[] handActive = new Image[3];
  private Image[] handBig = new Image[3];
  private int textColor = 0xFFFFFF;
  private int pad = 0;
  private Random random = new Random();
  public String localName = "";
  public String remoteName = "";
  /**
   * Row 0 holds x and row 1 holds y for each of the eight spin frames. The right-hand x values
   * mirror the left around the 240-pixel width and share the same y values.
   */
  private int[][] leftHandPos = new int[][] {
      { 0, -6, -14, -22, -30, -38, -42, -47 }, { 184, 169, 155, 143, 127, 114, 102, 86 } };
  private int[][] rightHandPos = new int[][] {
      { 240, 246, 254, 262, 270, 278, 282, 287 }, { 184, 169, 155, 143, 127, 114, 102, 86 } };

  /**
   * Creates and realizes the four MIDI players, and only the per-round win and lose players get
   * this canvas as listener. An exception stops the sequence and leaves the remaining players
   * null, which paint checks before starting them.
   */
  public HandDuelCanvas() {
    setFullScreenMode(true);
    InputStream win = getClass().getResourceAsStream("/sound/win.mid");
    InputStream lose = getClass().getResourceAsStream("/sound/lose.mid");
    InputStream gameLose = getClass().getResourceAsStream("/sound/GAME_OVER_lose.mid");
    InputStream gameWin = getClass().getResourceAsStream("/sound/GAME_OVER_WIN.mid");

    try {
      winPlayer = Manager.createPlayer(win, "audio/midi");
      winPlayer.realize();
      winPlayer.addPlayerListener(this);

      losePlayer = Manager.createPlayer(lose, "audio/midi");
      losePlayer.realize();
      losePlayer.addPlayerListener(this);

      gameLosePlayer = Manager.createPlayer(gameLose, "audio/midi");
      gameLosePlayer.realize();

      gameWinPlayer = Manager.createPlayer(gameWin, "audio/midi");
      gameWinPlayer.realize();

    } catch (IOException e) {
      e.printStackTrace();
    } catch (MediaException e) {
      e.printStackTrace();
    }
  }

  /**
   * Order matters here. The lost-connection and exit screens return early, and the round states
   * are drawn and advanced only when the game is not paused and not over. Game over is handled
   * last, so the frame that sets gameOver also draws its first result image.
   */
  protected final void paint(Graphics g) {
    int i;
    if (frameCount < 2000) {
      ++frameCount;
    } else {
      frameCount = 0;
    }

    // When the countdown is already 0 at the next multiple of 25 frames, images are released and
    // the main canvas is shown with screenState 2. The countdown and flag are reset so a later
    // loss starts again from 10.
    if (connectionLost) {
      g.drawImage(bgMain, 0, 0, 20);
      g.drawImage(bgBottom, 0, 320, 36);
      g.drawImage(waitBg, 120, 70, 17);
      g.setColor(0);
      g.drawString("失去连接", 120, 90, 17);

      // panelDigits holds single digits only, so 10 is drawn as a 1 and a 0 side by side.
      if (reconnectCountdown == 10) {
        g.drawImage(panelDigits[1], 115, 110, 17);
        g.drawImage(panelDigits[0], 125, 110, 17);
      } else {
        g.drawImage(panelDigits[reconnectCountdown], 120, 110, 17);
      }

      if (frameCount % 25 == 0) {
        if (reconnectCountdown > 0) {
          --reconnectCountdown;
        } else {
          releaseImages();
          BlueToothGameMIDlet.mainCanvas.loadMenuImages();
          reconnectCountdown = 10;
          connectionLost = false;
          BlueToothGameMIDlet.screenMode = 1;
          BlueToothGameMIDlet.mainCanvas.screenState = 2;
          BlueToothGameMIDlet.display.setCurrent(BlueToothGameMIDlet.mainCanvas);
        }
      }
      return;
    }

    // Set by the star key or -6 in gameMode 0. It switches to the main canvas with screenState 4
    // and clears the flag so this runs once.
    if (exitRequested) {
      releaseImages();
      BlueToothGameMIDlet.mainCanvas.loadMenuImages();
      BlueToothGameMIDlet.screenMode = 1;
      BlueToothGameMIDlet.mainCanvas.screenState = 4;
      BlueToothGameMIDlet.display.setCurrent(BlueToothGameMIDlet.mainCanvas);
      exitRequested = false;
      return;
    }

    if (!gameOver) {
      if (!paused) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);

        // During the reveal the background alternates between bgMain and bgAlt on even and odd
        // frames.
        if (!reveal) {
          g.drawImage(bgMain, 0, 0, 20);
        } else if (frameCount % 2 == 0) {
          g.drawImage(bgMain, 0, 0, 20);
        } else {
          g.drawImage(bgAlt, 0, 0, 20);
        }

        g.drawImage(bgBottom, 0, 320, 36);

        if (!spinning) {
          if (reveal) {
            // Shift binds looser than subtraction, so this is (mySelection - 1) * 2. For example a
            // selection of 2 uses index 2 for the left hand, and an oppSelection of 2 uses index 3
            // for the right.
            g.drawImage(handImages[(mySelection - 1 << 1)], leftHandPos[0][0], leftHandPos[1][0], 20);
            g.drawImage(handImages[(oppSelection - 1 << 1) + 1], rightHandPos[0][0], rightHandPos[1][0], 24);

            if (resultPending) {
              // Equal selections are a tie, so nothing is counted and no sound plays. Otherwise 1
              // beats 2, 2 beats 3 and 3 beats 1: a difference of 2 lets the higher number win,
              // any other difference the lower. For example 3 against 1 differs by 2 and 3 >= 1,
              // so the round is won; 1 against 2 differs by 1 and 1 < 2, so it is also won.
              if (mySelection != oppSelection) {
                if (Math.abs(mySelection - oppSelection) == 2) {
                  if (mySelection >= oppSelection) {
                    ++myWins;
                    lastRoundWon = true;
                  } else {
                    ++oppWins;
                    lastRoundWon = false;
                  }
                } else if (mySelection < oppSelection) {
                  ++myWins;
                  lastRoundWon = true;
                } else {
                  ++oppWins;
                  lastRoundWon = false;
                }

                if (lastRoundWon) {
                  try {
                    if (winPlayer != null) {
                      winPlayer.stop();
                      winPlayer.start();
                    }
                    System.out.println("winsound");
                  } catch (MediaException e) {
                    e.printStackTrace();
                  }
                } else {
                  try {
                    if (losePlayer != null) {
                      losePlayer.stop();
                      losePlayer.start();
                    }
                    System.out.println("losesound");
                  } catch (MediaException e) {
                    e.printStackTrace();
                  }
                }
              }
              resultPending = false;
            }

            // The win, loss or tie banner appears only while revealTimer is 31 to 49.
            if (revealTimer > 30 && revealTimer < 50) {
              if (mySelection != oppSelection) {
                if (lastRoundWon) {
                  g.drawImage(wonImage, 120, 105, 3);
                } else {
                  g.drawImage(lostImage, 120, 105, 3);
                }
              } else {
                g.drawImage(tieImage, 120, 105, 3);
              }
            }

            // revealTimer counts up to 51, and on the next frame the reveal ends and a new round
            // opens. This is the only place canSelect becomes true again, which re-enables the
            // number keys.
            if (revealTimer <= 50) {
              ++revealTimer;
            } else {
              System.out.println("one times");
              revealTimer = 0;
              reveal = false;
              roundActive = true;
              canSelect = true;
              readyFrames = 0;
            }
          } else {
            g.drawImage(leftHandAnims[0], leftHandPos[0][0], leftHandPos[1][0], 20);
            g.drawImage(rightHandAnims[0], rightHandPos[0][0], rightHandPos[1][0], 24);
          }
        } else {
          // While spinning, frameCount % 8 drives both the animation frame and the hand position,
          // so the hands step through the eight entries of leftHandPos and rightHandPos together.
          g.drawImage(leftHandAnims[frameCount % 8], leftHandPos[0][frameCount % 8], leftHandPos[1][frameCount % 8], 20);
          g.drawImage(rightHandAnims[frameCount % 8], rightHandPos[0][frameCount % 8], rightHandPos[1][frameCount % 8], 24);

          // Each drawing of frame 7 counts one cycle. After 3 cycles the spin stops and the reveal
          // begins with resultPending set, so the round is scored once.
          if (frameCount % 8 == 7) {
            ++spinCount;
          }

          if (spinCount == 3) {
            spinCount = 0;
            spinning = false;
            reveal = true;
            resultPending = true;
          }
        }

        // This is tested only while roundActive, so a third win is acted on after the reveal has
        // handed back to the waiting state.
        if ((myWins >= 3 || oppWins >= 3) && roundActive) {
          gameOver = true;
          resultPending = true;
        }

        if (roundActive && !gameOver) {
          g.drawImage(waitBg, 120, 70, 17);

          // In gameMode 1 each frame polls the peer. A nonzero first byte is taken as the
          // opponent's choice, and the channel's receive buffer first byte is then reset to 0, the
          // value this poll treats as no data.
          if (BlueToothGameMIDlet.mainCanvas.gameMode == 1) {
            byte[] packet;
            if (BlueToothGameMIDlet.isServer) {
              if ((packet = BlueToothGameMIDlet.instance.readServerData())[0] != 0) {
                oppSelection = packet[0];
                oppReady = true;
                BlueToothGameMIDlet.instance.serverChannel.receiveBuffer[0] = 0;
                System.out.println("data[0]" + BlueToothGameMIDlet.instance.serverChannel.receiveBuffer[0]);
                System.out.println("b[0]" + packet[0]);
                System.out.println("oppselect=" + oppSelection);
              }

              // The flag is cleared right after the single-byte send, so each key press sends the
              // selection once.
              if (serverSendPending) {
                (packet = new byte[1])[0] = (byte) mySelection;
                BlueToothGameMIDlet.instance.sendServerData(packet);
                System.out.println("client send is" + packet[0]);
                serverSendPending = false;
              }
            } else {
              if ((packet = BlueToothGameMIDlet.instance.readClientData())[0] != 0) {
                oppSelection = packet[0];
                oppReady = true;
                BlueToothGameMIDlet.instance.clientChannel.receiveBuffer[0] = 0;
              }

              if (clientSendPending) {
                (packet = new byte[1])[0] = (byte) mySelection;
                BlueToothGameMIDlet.instance.sendClientData(packet);
                System.out.println("client send is" + packet[0]);
                clientSendPending = false;
              }
            }
          }

          if (oppReady) {
            g.setColor(textColor);
            g.drawString("准备", 240, 50, 24);
          }

          // Before a local choice, readyFrames loops from 0 to 45. readyStage steps at frames 15
          // and 30, highlighting hands 0, 1 and 2 in turn with their countdown digits. The second
          // loop then highlights the chosen hand, which with localChoice 0 matches none.
          if (!localReady) {
            if (readyFrames < 45) {
              ++readyFrames;
              if (readyFrames == 15) {
                readyStage = 1;
              }

              if (readyFrames == 30) {
                readyStage = 2;
              }

              for (i = 0; i < handIdle.length; ++i) {
                if (readyStage == i) {
                  g.drawImage(handActive[i], 60 + i * 50, 155, 36);
                  g.drawImage(countdownDigits[i], 70 + i * 50, 88, 20);
                } else {
                  g.drawImage(handIdle[i], 60 + i * 50, 155, 36);
                }
              }
            } else {
              readyStage = 0;
              readyFrames = 0;
            }

            for (i = 0; i < handIdle.length; ++i) {
              if (localChoice - 1 == i) {
                g.drawImage(handActive[i], 60 + i * 50, 155, 36);
              } else {
                g.drawImage(handIdle[i], 60 + i * 50, 155, 36);
              }
            }
          } else {
            g.drawImage(handBig[localChoice - 1], 100, 155, 36);
            g.setColor(textColor);
            g.drawString("准备", 0, 50, 20);

            // Once both sides are ready, readyTimer counts to 30, and the spin is switched on once
            // it passes 28. At 30 the round flags and choice are reset and roundActive is cleared,
            // so the waiting panel gives way to the spin.
            if (oppReady) {
              if (readyTimer > 28) {
                spinning = true;
              }

              if (readyTimer < 30) {
                ++readyTimer;
              } else {
                localReady = false;
                roundActive = false;
                localChoice = 0;
                readyTimer = 0;
                oppReady = false;
              }
            }
          }
        }

        g.drawImage(panelBg, 0, 320, 36);

        // Scores are split into decimal digits for the digit images. For 123 the digits are
        // 123/100 = 1, (123 - 100)/10 = 2 and 123 - 120 = 3, and only values from 0 to 999 map
        // onto the ten images.
        if (totalScore >= 100) {
          g.drawImage(panelDigits[totalScore / 100], 50, 285, 20);
          g.drawImage(panelDigits[(totalScore - totalScore / 100 * 100) / 10], 65, 285, 20);
          g.drawImage(panelDigits[totalScore - totalScore / 10 * 10], 80, 285, 20);
        }

        if (totalScore >= 10 && totalScore < 100) {
          g.drawImage(panelDigits[totalScore / 10], 50, 285, 20);
          g.drawImage(panelDigits[totalScore - totalScore / 10 * 10], 65, 285, 20);
        }

        if (totalScore < 10) {
          g.drawImage(panelDigits[totalScore], 50, 285, 20);
        }

        // myScore and oppScore use the same digit split with the small images, drawn on two rows
        // at the right edge.
        if (myScore >= 100) {
          g.drawImage(panelDigitsSmall[myScore / 100], 220, 290, 20);
          g.drawImage(panelDigitsSmall[(myScore - myScore / 100 * 100) / 10], 230, 290, 20);
          g.drawImage(panelDigitsSmall[myScore - myScore / 10 * 10], 240, 290, 20);
        }

        if (myScore >= 10 && myScore < 100) {
          g.drawImage(panelDigitsSmall[myScore / 10], 220, 290, 20);
          g.drawImage(panelDigitsSmall[myScore - myScore / 10 * 10], 230, 290, 20);
        }

        if (myScore < 10) {
          g.drawImage(panelDigitsSmall[myScore], 220, 290, 20);
        }

        if (oppScore >= 100) {
          g.drawImage(panelDigitsSmall[oppScore / 100], 220, 305, 20);
          g.drawImage(panelDigitsSmall[(oppScore - oppScore / 100 * 100) / 10], 230, 305, 20);
          g.drawImage(panelDigitsSmall[oppScore - oppScore / 10 * 10], 240, 305, 20);
        }

        if (oppScore >= 10 && oppScore < 100) {
          g.drawImage(panelDigitsSmall[oppScore / 10], 220, 305, 20);
          g.drawImage(panelDigitsSmall[oppScore - oppScore / 10 * 10], 230, 305, 20);
        }

        if (oppScore < 10) {
          g.drawImage(panelDigitsSmall[oppScore], 220, 305, 20);
        }

        SmallFont.drawText(g, localName, 0, 5, 0, 0, SmallFont.fontImage);
        // The remote name is right-aligned on the assumption of 12 pixels per character.
        SmallFont.drawText(g, remoteName, 240 - remoteName.length() * 12, 5, 0, 0, SmallFont.fontImage);

        // Three empty dots per side are drawn first, then the switches draw one full dot over them
        // for each round won.
        g.drawImage(dotEmpty, 5, 30, 20);
        g.drawImage(dotEmpty, 15, 30, 20);
        g.drawImage(dotEmpty, 25, 30, 20);
        g.drawImage(dotEmpty, 205, 30, 20);
        g.drawImage(dotEmpty, 215, 30, 20);
        g.drawImage(dotEmpty, 225, 30, 20);

        switch (myWins) {
          case 1:
            g.drawImage(dotFull, 5, 30, 20);
            break;
          case 2:
            g.drawImage(dotFull, 5, 30, 20);
            g.drawImage(dotFull, 15, 30, 20);
            break;
          case 3:
            g.drawImage(dotFull, 5, 30, 20);
            g.drawImage(dotFull, 15, 30, 20);
            g.drawImage(dotFull, 25, 30, 20);
        }

        switch (oppWins) {
          case 1:
            g.drawImage(dotFull, 205, 30, 20);
            break;
          case 2:
            g.drawImage(dotFull, 205, 30, 20);
            g.drawImage(dotFull, 215, 30, 20);
            break;
          case 3:
            g.drawImage(dotFull, 205, 30, 20);
            g.drawImage(dotFull, 215, 30, 20);
            g.drawImage(dotFull, 225, 30, 20);
        }
      } else {
        // Paused frames draw only a black strip with the pause text, and no round state, timer
        // other than frameCount, or network poll advances.
        g.setColor(0);
        g.fillRect(0, 145, 240, 30);
        g.setColor(textColor);
        g.drawString("暂停", 120, 155, 17);
      }
    }

    // The result image and game-over tune are shown for 30 frames. start is called on each of
    // those frames, and in MIDP calling start on a player that is already started returns without
    // restarting it.
    if (gameOver) {
      if (endDelay < 30) {
        if (myWins >= 3) {
          g.drawImage(winImage, 120, 100, 3);
          try {
            if (gameWinPlayer != null) {
              gameWinPlayer.start();
            }
          } catch (MediaException e) {
            e.printStackTrace();
          }
        }

        if (oppWins >= 3) {
          g.drawImage(loseImage, 120, 100, 3);
          try {
            if (gameLosePlayer != null) {
              gameLosePlayer.start();
            }
          } catch (MediaException e) {
            e.printStackTrace();
          }
        }

        ++endDelay;
      } else {
        // After the delay, the winning side's match total is incremented and stored as a string in
        // the MIDlet. lastScore is always parsed from savedWins, so that field must hold a number
        // even after a loss.
        endDelay = 0;
        releaseImages();
        BlueToothGameMIDlet.mainCanvas.loadMenuImages();

        if (myWins >= 3) {
          BlueToothGameMIDlet.savedWins = String.valueOf(++myScore);
        }

        if (oppWins >= 3) {
          BlueToothGameMIDlet.savedLosses = String.valueOf(++oppScore);
        }

        GameDataStore.lastScore = Integer.parseInt(BlueToothGameMIDlet.savedWins);
        BlueToothGameMIDlet.screenMode = 1;
        BlueToothGameMIDlet.mainCanvas.screenState = 13;
        BlueToothGameMIDlet.display.setCurrent(BlueToothGameMIDlet.mainCanvas);
      }
    }
  }

  /**
   * In gameMode 1 the Bluetooth server or client is started, according to isServer, before any
   * image loads. Every image that paint draws comes from here, and a failed load leaves a null
   * entry because ImageLoader returns null.
   */
  public final void loadImages() {
    int i;

    System.out.println("isServer=" + BlueToothGameMIDlet.isServer);
    if (BlueToothGameMIDlet.mainCanvas.gameMode == 1) {
      if (BlueToothGameMIDlet.isServer) {
        BlueToothGameMIDlet.instance.startServer();
      } else {
        BlueToothGameMIDlet.instance.startClient();
      }
    }

    bgMain = ImageLoader.loadImage("/bg0.png");
    bgBottom = ImageLoader.loadImage("/bg1.png");
    bgAlt = ImageLoader.loadImage("/bg2.png");
    tieImage = ImageLoader.loadImage("/tie.png");

    for (i = 0; i < leftHandAnims.length; ++i) {
      leftHandAnims[i] = ImageLoader.loadImage("/left/h_anim" + (i + 1) + ".png");
      rightHandAnims[i] = ImageLoader.loadImage("/right/h_anim" + (i + 1) + ".png");
    }

    for (i = 0; i < countdownDigits.length; ++i) {
      countdownDigits[i] = ImageLoader.loadImage("/" + (i + 1) + ".png");
    }

    for (i = 0; i < handImages.length; ++i) {
      handImages[i] = ImageLoader.loadImage("/hand_0" + (i + 1) + ".png");
    }

    for (i = 0; i < handIdle.length; ++i) {
      handIdle[i] = ImageLoader.loadImage("/a" + (i + 1) + ".png");
      handActive[i] = ImageLoader.loadImage("/a" + (i + 1) + "a.png");
      handBig[i] = ImageLoader.loadImage("/a" + (i + 1) + "big.png");
    }

    for (i = 0; i < panelDigits.length; ++i) {
      panelDigits[i] = ImageLoader.loadImage("/panel/" + i + ".png");
      panelDigitsSmall[i] = ImageLoader.loadImage("/panel/small/" + i + ".png");
    }

    dotEmpty = ImageLoader.loadImage("/dot0.png");
    dotFull = ImageLoader.loadImage("/dot1.png");
    loseImage = ImageLoader.loadImage("/go_lost.png");
    winImage = ImageLoader.loadImage("/go_win.png");
    wonImage = ImageLoader.loadImage("/won.png");
    lostImage = ImageLoader.loadImage("/lost.png");
    waitBg = ImageLoader.loadImage("/abg.png");
    panelBg = ImageLoader.loadImage("/panel/pbg.PNG");
  }

  /**
   * Drops the image references before the main canvas reloads its menu images; dotFull is reloaded
   * here rather than cleared.
   */
  private void releaseImages() {
    int i;
    for (i = 0; i < leftHandAnims.length; ++i) {
      leftHandAnims[i] = null;
      rightHandAnims[i] = null;
    }

    for (i = 0; i < countdownDigits.length; ++i) {
      countdownDigits[i] = null;
    }

    bgMain = null;
    bgBottom = null;
    bgAlt = null;
    tieImage = null;

    for (i = 0; i < handImages.length; ++i) {
      handImages[i] = null;
    }

    for (i = 0; i < handIdle.length; ++i) {
      handIdle[i] = null;
      handActive[i] = null;
      handBig[i] = null;
    }

    for (i = 0; i < panelDigits.length; ++i) {
      panelDigits[i] = null;
      panelDigitsSmall[i] = null;
    }

    dotEmpty = null;
    dotFull = ImageLoader.loadImage("/dot1.png");
    loseImage = null;
    winImage = null;
    wonImage = null;
    lostImage = null;
    waitBg = null;
    panelBg = null;
  }

  /**
   * Keys -7 and pound toggle pause, while -6 and star request exit only in gameMode 0 and
   * otherwise fall through to an empty case. Keys 1 to 3 pick a choice once per round, because
   * canSelect is cleared here and restored only when the reveal ends. A pick marks the local side
   * ready and lets pickOpponentChoice answer in gameMode 0. In gameMode 1 it raises both send
   * flags.
   */
  protected final void keyPressed(int keyCode) {
    switch (keyCode) {
      case -7:
      case Canvas.KEY_POUND:
        paused = !paused;
        break;
      case -6:
      case Canvas.KEY_STAR:
        if (BlueToothGameMIDlet.mainCanvas.gameMode == 0) {
          exitRequested = true;
        }
      case -4:
      case Canvas.KEY_NUM4:
      case Canvas.KEY_NUM6:
        break;
      case -3:
      case Canvas.KEY_NUM0:
        break;
      case -2:
      case Canvas.KEY_NUM8:
        break;
      case -1:
        break;
      case Canvas.KEY_NUM1:
        if (canSelect) {
          localChoice = 1;
          canSelect = false;
          readyStage = 0;
          System.out.println("1 pressed");
          if (roundActive && localChoice > 0) {
            localReady = true;
            mySelection = localChoice;
            System.out.println("userSelect=" + mySelection);
            pickOpponentChoice();
            if (BlueToothGameMIDlet.mainCanvas.gameMode == 1) {
              clientSendPending = true;
              serverSendPending = true;
            }
          }
        }
        break;
      case Canvas.KEY_NUM2:
        if (canSelect) {
          localChoice = 2;
          canSelect = false;
          readyStage = 0;
          if (roundActive && localChoice > 0) {
            localReady = true;
            mySelection = localChoice;
            System.out.println("userSelect=" + mySelection);
            pickOpponentChoice();
            if (BlueToothGameMIDlet.mainCanvas.gameMode == 1) {
              clientSendPending = true;
              serverSendPending = true;
            }
          }
        }
        break;
      case Canvas.KEY_NUM3:
        if (canSelect) {
          localChoice = 3;
          canSelect = false;
          readyStage = 0;
          if (roundActive && localChoice > 0) {
            localReady = true;
            mySelection = localChoice;
            System.out.println("userSelect=" + mySelection);
            pickOpponentChoice();
            if (BlueToothGameMIDlet.mainCanvas.gameMode == 1) {
              clientSendPending = true;
              serverSendPending = true;
            }
          }
        }
    }

  }

  protected final void keyReleased(int keyCode) {
  }

  /**
   * Only in gameMode 0, this draws a random choice from 1 to 3 and marks the opponent ready at
   * once, so the spin can start right after the local pick.
   */
  private void pickOpponentChoice() {
    if (BlueToothGameMIDlet.mainCanvas.gameMode == 0) {
      oppSelection = Math.abs(random.nextInt()) % 3 + 1;
      oppReady = true;
      System.out.println("oppSelect:" + oppSelection);
    }
  }

  /**
   * Only logs start, stop and end events of the round players, and no game state depends on them.
   */
  public final void playerUpdate(Player player, String event, Object eventData) {
    if (player == winPlayer) {
      System.out.println("winsound");
      if (event == PlayerListener.STARTED) {
        System.out.println("winsound start");
      }

      if (event == PlayerListener.STOPPED) {
        System.out.println("winsound stop");
      }

      if (event == PlayerListener.END_OF_MEDIA) {
        System.out.println("winsound end");
      }
    }

    if (player == losePlayer) {
      if (event == PlayerListener.STARTED) {
        System.out.println("losesound start");
      }

      if (event == PlayerListener.STOPPED) {
        System.out.println("losesound stop");
      }
    }

  }
}
