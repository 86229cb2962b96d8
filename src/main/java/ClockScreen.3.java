/*
 * Runs a set of game menu screens chosen by countA. Each call to updateScreen repaints the current
 * screen through the shared GameCanvasBase graphics and reads key masks, which move menuCursor or
 * switch screens through openScreen. Longer jobs are spread over successive calls by the step
 * counter indexJ: each call runs one step and advances a progress bar. These jobs are wiping
 * record stores, syncing data, loading a team and starting a season. Confirmation dialogs use
 * confirmOpen, confirmOpen2 and dialogStage and are drawn over the screen until a key closes them.
 * updateTimers resets and re-arms needsRedraw between frames, and that flag decides which parts
 * are repainted.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class ClockScreen extends GameCanvasBase {
  /**
   * Returns shift - 5 plus the index of the highest set bit of value >> shift.
   */
  private static int scaledBitIndex(final int value, final int shift) {
    int rest = value >> shift;
    // Worked example: value 96, shift 2 gives rest 24 and result -3. The loop shifts 24 to 12, 6,
    // 3 and 1, all above zero, so it increments four times and returns 1. That is -3 plus 4, the
    // highest set bit of 24. If value >> shift is zero or negative, the loop never runs and the
    // result is shift - 5.
    int result = shift - 5;
    while ((rest >>= 1) > 0) {
      result++;
    }
    return result;
  }

  /**
   * Fills a full 128-pixel-wide band with outerColor, then fills an inner rectangle inset
   * horizontally by inset and vertically by insetY, which leaves an outerColor border. With top
   * 100, height 16 and insets of 1, the inner rectangle is x 1, y 101, width 126, height 14.
   */
  private static void drawBandFrame(final int innerColor, final int outerColor, final int top, final int height, final int inset, final int insetY) {
    GameCanvasBase.graphics.setColor(outerColor);
    GameCanvasBase.graphics.fillRect(0, top, 128, height);
    GameCanvasBase.graphics.setColor(innerColor);
    GameCanvasBase.graphics.fillRect(inset, top + insetY, 128 - (inset << 1), height - (insetY << 1));
  }

  /**
   * Always draws the band at y 100, 16 pixels high, with a one-pixel border in colorTable entries
   * 20 and 21. This is the same band prepareFrame draws when its third flag is set.
   */
  private static void drawTitleBand(final int width, final int height, final int inset, final int insetY) {
    drawBandFrame(ClockScreen.colorTable[20], ClockScreen.colorTable[21], 100, 16, 1, 1);
  }

  /**
   * Maps a one-based index to text id index + 60, so index 1 reads text 61.
   */
  private static String textAt(final int index) {
    return GameCanvasBase.getText(index + 61 - 1);
  }

  /**
   * Draws count menu rows taken from consecutive text ids starting at base,
   * leaving out the row at index skip (-1 draws every row).
   */
  private static void drawOptionRows(final int base, final int count, final int skip) {
    // row starts at -1 and is incremented before use, so the first drawn row is 0. A skipped entry
    // steps row back, so later rows close the gap. With count 5 and skip 1, entry 0 goes on row 0
    // and entry 2 on row 1.
    int row = -1;
    // A 10-pixel downward shift applies only while countA is 8388608.
    final int indent = (ClockScreen.countA == 8388608) ? 10 : 0;
    for (int i = 0; i < count; i++) {
      row++;
      if (i == skip) {
        row--;
        continue;
      }
      // Eight-entry menus use 11-pixel spacing at x 12, and all others use 12-pixel spacing at x
      // 11. The start y comes from hourSlots at count - 1, or count - 2 when a row is skipped, so
      // the entry matches the number of rows actually drawn.
      if (count == 8) {
        drawLabelRow(GameCanvasBase.getText(base + i), 12, ClockScreen.hourSlots[count - 1 - (skip == -1 ? 0 : 1)] + 11 * row + indent, ClockScreen.menuCursor == i);
      } else {
        int id = base + i;
        // Text 283 is swapped for a variant-specific id only when unlockKey is 0 and
        // platformVariant is 2, 3 or 4. Other variants keep 283.
        if (id == 283 && GameCanvasBase.unlockKey == 0L) {
          if (GameCanvasBase.platformVariant == 2) id = 347;
          else if (GameCanvasBase.platformVariant == 3) id = 368;
          else if (GameCanvasBase.platformVariant == 4) id = 369;
        }
        drawLabelRow(GameCanvasBase.getText(id), 11, ClockScreen.hourSlots[count - 1 - (skip == -1 ? 0 : 1)] + row * 12, ClockScreen.menuCursor == i);
      }
    }
  }

  private static void updateScreen() {
    // Screens 32, 36, 38, 40 and 43, and screen 35 while indexJ is 1, paint their own background.
    // Every other screen gets the shared frame from refreshFrame first.
    if (ClockScreen.countA != 36 && ClockScreen.countA != 43
        && 32 != ClockScreen.countA && ClockScreen.countA != 40 &&
        (ClockScreen.indexJ != 1 || ClockScreen.countA != 35) && ClockScreen.countA != 38) {
      refreshFrame(0, false);
    }

    switch (ClockScreen.countA) {
      case 32: {
        // needsRedraw is forced on every call here, so the seven-row list is repainted each frame.
        // While the first confirmation is open, it is repainted only when forceRedraw is set.
        GameCanvasBase.needsRedraw = true;
        if (true != false && (!ClockScreen.confirmOpen || GameCanvasBase.forceRedraw)) {

          GameCanvasBase.backgroundSprite.setFrame(1);
          GameCanvasBase.backgroundSprite.drawFrame(GameCanvasBase.graphics, 0, 0, 0, 0);

          GameCanvasBase.graphics.setColor(4362913);
          // v16 counts the rows hidden so far. Each visible row is drawn at y 40 + 9 * (i - v16),
          // so later rows move up. For example, row 4 with rows 2 and 3 hidden lands at 40 + 9 * 2
          // = 58.
          int v16 = 0;
          for (int i = 0; i <= 6; ++i) {
            if (i == 1 && (GameCanvasBase.selectedTeam == -1 || (GameCanvasBase.currentTeamId & 0xFF) == 255)) {
              v16 = 1;
            } else if (!GameCanvasBase.rankingAvailable && i == 2) {
              ++v16;
            } else if (!ExtrasMenu.isAvailable() && i == 3) {
              ++v16;
            } else {
              // Rows 2 and 3 get a marker until they are visited. It shows on two frames of every
              // four and sets active, so updateTimers requests the next redraw and the marker
              // blinks. Its x centres on 132 plus the width of text 108 or 109, and it sits 4
              // pixels above the row.
              if ((i == 2 && !GameCanvasBase.firstOptionVisited || i == 3 && !ExtrasMenu.isVisited()) && GameCanvasBase.frameCounter % 4 < 2) {
                ClockScreen.active = true;
                GameCanvasBase.iconSprite.drawFrame(GameCanvasBase.graphics, 10, (132 + GameCanvasBase.textWidth(GameCanvasBase.getText((i == 2) ? 108 : 109))) >> 1, 40 + (i - v16) * 10 - (i - v16) - 4, 0);
              }
              // The last argument picks the text style: 1 for the cursor row, 2 for rows 2 and 3,
              // and 0 otherwise.
              GameCanvasBase.drawText(GameCanvasBase.graphics, GameCanvasBase.getText(i + 106), 64, 40 + (i - v16) * 10 - (i - v16), 0, 18, (i == ClockScreen.menuCursor) ? 1 : ((i == 2 || i == 3) ? 2 : 0));
            }
          }
        }
        // Key 256 closes the first dialog, and a dialogStage of 0 starts the editing sequence. If
        // editing is still false, the frame ends here so the menu takes no input under the dialog.
        if (ClockScreen.confirmOpen) {
          drawMenuEntry(GameCanvasBase.getText(13), 4, 2);
          if (GameCanvasBase.isKeyPressed(256)) {
            ClockScreen.confirmOpen = false;
            if (ClockScreen.dialogStage == 0) {
              ClockScreen.editing = true;
            }
          }
          if (!ClockScreen.editing) {
            return;
          }
        }
        // While the second dialog is open, every call returns here. Key 256 with dialogStage 0
        // quits the game; with any other stage it only closes the dialog.
        if (ClockScreen.confirmOpen2) {
          drawMenuEntry(GameCanvasBase.getText(166), 2, 2);
          if (GameCanvasBase.isKeyPressed(256)) {
            GameCanvasBase.scrollOffset = 0;
            if (ClockScreen.dialogStage == 0) {
              GameCanvasBase.quit();
              return;
            }
            ClockScreen.confirmOpen2 = false;
          }
          return;
        }
        // Editing runs one step per frame. indexJ is post-incremented in each switch, so even
        // steps 0 to 8 do work and the steps between only collect garbage and sleep 10 ms. The
        // progress bar shows indexJ, with -1 drawn as 0.
        if (ClockScreen.editing) {
          GameCanvasBase.stopSound();
          drawPopupFrame(64, true);
          GameCanvasBase.drawText(GameCanvasBase.graphics, GameCanvasBase.getText(10), 64, 72, 0, 18, 0);
          GameCanvasBase.drawProgressBar(34, 88, 60, (ClockScreen.indexJ == -1) ? 0 : ClockScreen.indexJ, 8);
          // With the cursor on row 0, every branch of this try returns, so the second sequence
          // below runs only for other rows.
          if (ClockScreen.menuCursor == 0) {
            try {
              switch (ClockScreen.indexJ++) {
                case 0: {
                  // Step 0 zeroes the position indices, budget values and season flag, empties the
                  // input buffer, blanks labels 0 and 1, and fills labels 5 and 6 from fixed text
                  // ids.
                  final int n = 0;
                  ClockScreen.hourOfDay = n;
                  ClockScreen.indexR = n;
                  ClockScreen.baseYearOffset = n;
                  ClockScreen.indexP = n;
                  ClockScreen.indexO = n;
                  ClockScreen.indexN = n;
                  GameCanvasBase.inputBuffer.delete(0, GameCanvasBase.inputBuffer.length());
                  final String[] labels = ClockScreen.labels;
                  labels[0] = (labels[1] = "");
                  ClockScreen.labels[5] = GameCanvasBase.getText(ClockScreen.codeTableX[0]);
                  ClockScreen.labels[6] = GameCanvasBase.getText(228);
                  GameCanvasBase.budgetBonus = 0;
                  GameCanvasBase.teamBudget = 0;
                  ClockScreen.hourOfDay = 0;
                  ClockScreen.indexR = 0;
                  ClockScreen.baseYearOffset = 0;
                  GameCanvasBase.seasonActive = false;
                  return;
                }
                case 2: {
                  deleteAllRecords();
                  return;
                }
                case 4: {
                  GameCanvasBase.syncSettings(false);
                  GameCanvasBase.syncProgress(false);
                  return;
                }
                case 6: {
                  GameCanvasBase.syncTeams(false);
                  return;
                }
                case 8: {
                  // The image is created only when none is loaded yet, so repeating this sequence
                  // reuses it.
                  if (GameCanvasBase.logoImage == null) {
                    GameCanvasBase.logoImage = Image.createImage(GameCanvasBase.getText(387));
                  }
                  // Step 8 ends the sequence. It opens screen 34, clears editing so the menu stops
                  // stepping, and sets baseYearOffset to 30.
                  openScreen(34);
                  ClockScreen.editing = false;
                  ClockScreen.baseYearOffset = 30;
                  return;
                }
                default: {
                  System.gc();
                  Thread.sleep(10L);
                  return;
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
              return;
            }
          }
          try {
            // Step 0 configures the screen and keeps editing on. Step 2 always reloads the image.
            // Step 6 loads the selected team, passing the inverse of newGame, and starts its
            // season. Step 8 opens screen 136 and sets flagW.
            switch (ClockScreen.indexJ++) {
              case 0: {
                configureScreen(false);
                ClockScreen.editing = true;
                return;
              }
              case 2: {
                GameCanvasBase.logoImage = Image.createImage(GameCanvasBase.getText(387));
                return;
              }
              case 4: {
                return;
              }
              case 6: {
                GameCanvasBase.loadTeam(GameCanvasBase.selectedTeam, !GameCanvasBase.newGame, false);
                GameCanvasBase.initSeason(0, GameCanvasBase.currentTeamId);
                return;
              }
              case 8: {
                openScreen(136);
                ClockScreen.editing = false;
                ClockScreen.flagW = true;
                return;
              }
              default: {
                System.gc();
                Thread.sleep(10L);
                return;
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
            return;
          }
        }
        // After the normal move over seven rows, moveCursor is called again for each row the list
        // above hid. Those rows are 1 without a usable team, 2 without ranking and 3 without
        // extras. The nested checks handle two or three hidden rows in a row.
        if (GameCanvasBase.isKeyPressed(17)) {
          int system = 0;
          ClockScreen.menuCursor = GameCanvasBase.moveCursor(1, 16, ClockScreen.menuCursor, 7, true);
          if (ClockScreen.menuCursor == 1 && (GameCanvasBase.selectedTeam == -1 || (GameCanvasBase.currentTeamId & 0xFF) == 255)) {
            ClockScreen.menuCursor = GameCanvasBase.moveCursor(1, 16, ClockScreen.menuCursor, 7, true);
          }
          if (!GameCanvasBase.rankingAvailable && ClockScreen.menuCursor == 2) {
            ClockScreen.menuCursor = GameCanvasBase.moveCursor(1, 16, ClockScreen.menuCursor, 7, true);
            if (!ExtrasMenu.isAvailable() && ClockScreen.menuCursor == 3) {
              ClockScreen.menuCursor = GameCanvasBase.moveCursor(1, 16, ClockScreen.menuCursor, 7, true);
            }
            if (ClockScreen.menuCursor == 1 && (GameCanvasBase.selectedTeam == -1 || (GameCanvasBase.currentTeamId & 0xFF) == 255)) {
              ClockScreen.menuCursor = GameCanvasBase.moveCursor(1, 16, ClockScreen.menuCursor, 7, true);
            }
          }
          if (!ExtrasMenu.isAvailable() && ClockScreen.menuCursor == 3) {
            ClockScreen.menuCursor = GameCanvasBase.moveCursor(1, 16, ClockScreen.menuCursor, 7, true);
            if (!GameCanvasBase.rankingAvailable && ClockScreen.menuCursor == 2) {
              ClockScreen.menuCursor = GameCanvasBase.moveCursor(1, 16, ClockScreen.menuCursor, 7, true);
            }
            if (ClockScreen.menuCursor == 1 && (GameCanvasBase.selectedTeam == -1 || (GameCanvasBase.currentTeamId & 0xFF) == 255)) {
              ClockScreen.menuCursor = GameCanvasBase.moveCursor(1, 16, ClockScreen.menuCursor, 7, true);
              return;
            }
          }
        } else if (GameCanvasBase.isKeyPressed(8448)) {
          if (ClockScreen.menuCursor == 0) {
            if (GameCanvasBase.selectedTeam != -1 && !ClockScreen.editing) {
              ClockScreen.dialogStage = 1;
              ClockScreen.confirmOpen = true;
              return;
            }
            ClockScreen.editing = true;
            return;
          } else if (ClockScreen.menuCursor == 4) {
            openScreen(40);
            GameCanvasBase.scrollOffset = -68;
            GameCanvasBase.creditsPage = 0;
            GameCanvasBase.screenStartTime = System.currentTimeMillis();
            return;
          } else if (ClockScreen.menuCursor == 2) {
            GameCanvasBase.setInputMode(1);
            openScreen(38);
            ExtrasMenu.openFirst(GameCanvasBase.getText(10), 0);
            GameCanvasBase.stopSound();
            if (!GameCanvasBase.firstOptionVisited) {
              GameCanvasBase.syncSettings(false);
              GameCanvasBase.firstOptionVisited = true;
              GameCanvasBase.syncSettings(true);
              return;
            }
          } else if (ClockScreen.menuCursor == 3) {
            GameCanvasBase.stopSound();
            GameCanvasBase.setInputMode(1);
            openScreen(38);
            ExtrasMenu.openSecond(GameCanvasBase.getText(10), 0);
            if (!ExtrasMenu.isVisited()) {
              GameCanvasBase.syncSettings(false);
              GameCanvasBase.syncSettings(true);
              return;
            }
          } else if (ClockScreen.menuCursor == 5) {
            openScreen(39);
            return;
          } else if (ClockScreen.menuCursor == 6) {
            ClockScreen.dialogStage = 1;
            ClockScreen.confirmOpen2 = true;
            return;
          } else {
            if (GameCanvasBase.selectedTeam != -1) {
              ClockScreen.editing = true;
              return;
            }
            break;
          }
        }
        break;
      }

      case 34: {
        updateFieldEntry();
        return;
      }
      // Choosing a league stores the cursor in both chosenLeague and selectedTeam, syncs settings,
      // loads that league and moves to screen 36. Key 4096 goes back to screen 34 and restores the
      // input buffer from labels[0].
      case 35: {
        drawSubmenu(0);
        if (GameCanvasBase.isKeyPressed(8448)) {
          GameCanvasBase.chosenLeague = (GameCanvasBase.selectedTeam = ClockScreen.menuCursor);
          GameCanvasBase.syncSettings(true);
          GameCanvasBase.loadLeague(ClockScreen.menuCursor, true, false);
          openScreen(36);
          return;
        }
        if (GameCanvasBase.isKeyPressed(4096)) {
          openScreen(34);
          GameCanvasBase.inputBuffer.delete(0, GameCanvasBase.inputBuffer.length());
          GameCanvasBase.inputBuffer.append(ClockScreen.labels[0]);
          return;
        }
        break;
      }
      case 36: {
        // The confirmation text is built once, with the cursor team's name put in place of
        // KEY_TEAM. It is cached in labelI8 until the dialog closes.
        drawItemList(GameCanvasBase.teamIds);
        if (ClockScreen.confirmOpen) {
          if (ClockScreen.labelI8 == null) {
            ClockScreen.labelI8 = GameCanvasBase.getText(298);
            ClockScreen.labelI8 = GameCanvasBase.replace(ClockScreen.labelI8, "KEY_TEAM", GameCanvasBase.teamName(GameCanvasBase.teamIds[GameCanvasBase.teamCursor]));
          }

          drawMenuEntry(ClockScreen.labelI8, -1, 2);
        }

        // The first 8448 opens the dialog. While it is open, 8448 together with 256 closes it, and
        // dialogStage 0 then resets the game and makes the cursor team both player and managed
        // team. It then syncs settings, season and teams, starts the season and opens screen 43.
        if (GameCanvasBase.isKeyPressed(8448)) {
          if (!ClockScreen.confirmOpen) {
            ClockScreen.confirmOpen = true;
            ClockScreen.dialogStage = 1;
          } else if (GameCanvasBase.isKeyPressed(256) && ClockScreen.confirmOpen) {
            ClockScreen.confirmOpen = false;
            GameCanvasBase.needsRedraw = true;
            ClockScreen.labelI8 = null;
            if (ClockScreen.dialogStage == 0) {
              GameCanvasBase.resetGame();
              GameCanvasBase.managedTeam = (GameCanvasBase.playerTeam = GameCanvasBase.teamCursor);
              GameCanvasBase.currentTeamId = GameCanvasBase.teamIds[GameCanvasBase.playerTeam];
              GameCanvasBase.syncSettings(true);
              GameCanvasBase.syncSeason(true);
              GameCanvasBase.initSeason((ClockScreen.countA == 1048579) ? 1 : 0, GameCanvasBase.teamIds[GameCanvasBase.teamCursor]);
              GameCanvasBase.syncTeams(true);
              openScreen(43);
            } else {
              ClockScreen.confirmOpen = false;
            }
            return;
          }
        } else if (GameCanvasBase.isKeyPressed(4096) && !ClockScreen.confirmOpen) {
          openScreen(35);
          return;
        }
        return;
      }
      case 38: {
        // The first pressed mask, in this priority order, becomes the code passed to
        // ExtrasMenu.handleKey. 0 means no key. A true result returns to screen 32 with
        // pendingState 5, and the menu is still painted in this frame.
        int system = 0;
        if (GameCanvasBase.isKeyPressed(8448)) {
          system = 25;
        } else if (GameCanvasBase.isKeyPressed(1)) {
          system = 21;
        } else if (GameCanvasBase.isKeyPressed(16)) {
          system = 32;
        } else if (GameCanvasBase.isKeyPressed(64)) {
          system = 23;
        } else if (GameCanvasBase.isKeyPressed(4)) {
          system = 24;
        } else if (GameCanvasBase.isKeyPressed(4096)) {
          system = 26;
        }
        if (ExtrasMenu.handleKey(system)) {
          GameCanvasBase.pendingState = 5;
          openScreen(32);
          GameCanvasBase.needsRedraw = false;
        }
        ExtrasMenu.paint(GameCanvasBase.graphics);
        return;
      }
      case 39: {
        // Rows 0 and 1 cannot be selected here, so the cursor is lifted to 2. moveCursor then
        // keeps it among five positions.
        if (ClockScreen.menuCursor == 0 || ClockScreen.menuCursor == 1) {
          ClockScreen.menuCursor = 2;
        }
        ClockScreen.emptyText = "";
        ClockScreen.fallbackText = GameCanvasBase.getText(88);
        drawMessage(GameCanvasBase.getText(177 + (ClockScreen.menuCursor < 2 ? 0 : 1)));
        // The three option rows sit at y 39, 51 and 63 and are highlighted when the cursor is on
        // their row.
        drawEntryRow(GameCanvasBase.getText(256), GameCanvasBase.soundOn ? GameCanvasBase.getText(8) : GameCanvasBase.getText(9), 9, 39, 98, ClockScreen.menuCursor == 2, false, ClockScreen.menuCursor == 2);
        drawEntryRow(GameCanvasBase.getText(258) + " ", GameCanvasBase.getText(GameCanvasBase.currencyTextIds[GameCanvasBase.currencyIndex]) + " $", 9, 51, 98, ClockScreen.menuCursor == 3, false, ClockScreen.menuCursor == 3);
        drawEntryRow(GameCanvasBase.getText(257), GameCanvasBase.getText(ClockScreen.codeTableE2[GameCanvasBase.difficulty]), 9, 63, 90, ClockScreen.menuCursor == 4, true, ClockScreen.menuCursor == 4);

        if (ClockScreen.menuCursor == 3) {
          GameCanvasBase.isKeyPressed(68);
        }

        ClockScreen.menuCursor = GameCanvasBase.moveCursor(1, 16, ClockScreen.menuCursor, 5, true);

        if (ClockScreen.menuCursor == 4) {
          // Masks 64 and 4 cycle difficulty or currency through three values. The currency index
          // is also written to settings[6] so it is saved with the settings.
          GameCanvasBase.difficulty = (byte) GameCanvasBase.moveCursor(64, 4, GameCanvasBase.difficulty, 3, true);
        } else if (ClockScreen.menuCursor == 3) {
          GameCanvasBase.setCurrency(GameCanvasBase.moveCursor(64, 4, GameCanvasBase.currencyIndex, 3, true));
          GameCanvasBase.settings[6] = (byte) GameCanvasBase.currencyIndex;
        } else if (ClockScreen.menuCursor == 2 && GameCanvasBase.isKeyDown(68)) {
          GameCanvasBase.soundOn = !GameCanvasBase.soundOn;
          try {
            if (GameCanvasBase.soundOn) {
              GameCanvasBase.playSound(2);
            } else {
              GameCanvasBase.stopSound();
            }
          } catch (Exception e2) {
            e2.printStackTrace();
          }
        }

        // Going back puts the cursor on row 5 of screen 32, the row that opens this screen.
        if (GameCanvasBase.isKeyPressed(4096)) {
          openScreen(32);
          ClockScreen.menuCursor = 5;
        }
        return;
      }

      case 40: {
        if (GameCanvasBase.needsRedraw) {
          prepareFrame(true, false, false);
        }
        GameCanvasBase.drawTextBox(GameCanvasBase.getText(113), 5, 123, 29, 12, 7, 0);
        // The last argument is 1 on the first credits page and 3 on later pages.
        GameCanvasBase.drawCredits(64, 67, 46, 0, (GameCanvasBase.creditsPage == 0) ? 1 : 3);
        if (GameCanvasBase.isKeyPressed(4096)) {
          openScreen(32);
        }
        break;
      }
      case 43: {
        // With indexJ 0, the screen shows the team summary and waits. 8448 sets indexJ to 1 and
        // starts a stepped setup, whose progress bar shows indexJ - 1.
        try {
          if (GameCanvasBase.needsRedraw) {
            GameCanvasBase.clearScreen(10201264);
            if (ClockScreen.indexJ == 0) {
              GameCanvasBase.graphics.setColor(4362913);
              GameCanvasBase.drawBackground(GameCanvasBase.graphics);
              drawTitleBand(100, 16, 1, 1);
              GameCanvasBase.needsRedraw = true;
              drawSummary(true);
            }
          }
          if (ClockScreen.indexJ == 0) {
            drawMessage(GameCanvasBase.getText(115));
          }
        } catch (Exception e4) {
          e4.printStackTrace();
        }

        if (ClockScreen.indexJ >= 1) {

          drawPopupFrame(64, true);

          GameCanvasBase.drawText(GameCanvasBase.graphics, GameCanvasBase.getText(10), 64, 72, 0, 18, 0);
          GameCanvasBase.drawProgressBar(34, 88, 60, ClockScreen.indexJ - 1, 8);

          switch (ClockScreen.indexJ++) {
            // Step 5 clears slots, teams and flags. Step 7 sets the starting budget to the team
            // rating times 10, so a rating of 25 gives 250, and zeroes the budget values used and
            // bonus. Step 9 saves settings and opens screen 67 with its prompt and default texts.
            case 5: {
              clearSlots();
              clearTeams();
              clearFlags();
              break;
            }
            case 7: {
              GameCanvasBase.startBudget = (GameCanvasBase.teamBudget = GameCanvasBase.teamRating(GameCanvasBase.currentTeamId) * 10);
              GameCanvasBase.budgetUsed = 0;
              GameCanvasBase.budgetBonus = 0;
              clearCounters();
              break;
            }
            case 9: {
              GameCanvasBase.syncSettings(true);
              openScreen(67);
              ClockScreen.emptyText = GameCanvasBase.getText(150);
              ClockScreen.fallbackText = GameCanvasBase.managerName;
              break;
            }
            default:
              break;
          }
        }

        if (GameCanvasBase.isKeyPressed(8448) && ClockScreen.indexJ == 0) {
          ClockScreen.indexJ = 1;
        } else if (GameCanvasBase.isKeyPressed(4096)) {
          openScreen(36);
        }
        return;
      }
    }
  }

  /**
   * forceRedraw lasts one frame. While flagY is set, this call only clears it and leaves
   * needsRedraw unchanged. Otherwise needsRedraw is cleared and set again only by a blinking
   * marker or a changed animation.
   */
  public static void updateTimers() {
    if (GameCanvasBase.forceRedraw) {
      GameCanvasBase.forceRedraw = false;
    }
    if (!ClockScreen.flagY) {
      if (GameCanvasBase.needsRedraw) {
        GameCanvasBase.needsRedraw = false;
      }
      if (ClockScreen.active) {
        GameCanvasBase.needsRedraw = true;
        ClockScreen.active = false;
      }
      if (GameCanvasBase.updateAnimations()) {
        GameCanvasBase.needsRedraw = true;
      }
    } else {
      ClockScreen.flagY = false;
    }
  }

  /**
   * Text that wraps to at most one line is drawn at y bounds[0]. Longer text goes into a box at y
   * 107, 123 pixels wide, using colorTable entry 20.
   */
  public static void drawMessage(final String str) {
    int i;
    if ((i = GameCanvasBase.countLines(GameCanvasBase.wrapText(str, 5, 123, false))) <= 1) {
      GameCanvasBase.drawWrappedText(str, 5, ClockScreen.bounds[0], 12, 1, 0, -1, false, 123, false);
    } else {
      GameCanvasBase.graphics.setColor(ClockScreen.colorTable[20]);
      GameCanvasBase.drawTextBox(str, 5, 123, 107, 12, 1, 0);
    }
  }

  /**
   * Clears to a fixed colour, then optionally draws the background and the framed band at y 100.
   */
  public static void prepareFrame(final boolean b, final boolean b2, final boolean b3) {
    GameCanvasBase.clearScreen(10201264);
    if (b2) {
      GameCanvasBase.drawBackground(GameCanvasBase.graphics);
    }
    if (b3) {
      drawBandFrame(ClockScreen.colorTable[20], ClockScreen.colorTable[21], 100, 16, 1, 1);
    }
  }

  /**
   * Repaints the whole frame when a redraw is pending or displayMode is 1.
   */
  public static void refreshFrame(final int n, final boolean b) {
    if (GameCanvasBase.needsRedraw || GameCanvasBase.displayMode == 1) {
      prepareFrame(true, true, true);
    }
  }

  /**
   * Each of the two leagues takes two lines: its name at y 29 + 24j and its info at y 41 + 24j.
   * For j = 1 that gives 53 and 65. A third row at y 77 and a third cursor position exist only
   * when countA is 1048578.
   */
  private static void drawSubmenu(final int n_item) {
    final int i = ClockScreen.codeTableK[n_item];
    drawMessage(GameCanvasBase.getText(i));
    if (GameCanvasBase.needsRedraw) {
      for (int j = 0; j < 2; ++j) {
        drawLabelRow(GameCanvasBase.leagueNames[j], 20, 29 + 12 * (j << 1), ClockScreen.menuCursor == j);
        GameCanvasBase.drawText(GameCanvasBase.graphics, "( " + GameCanvasBase.leagueInfo[j] + " " + GameCanvasBase.getText(118), 60, 29 + 12 * ((j << 1) + 1), 0, 1, (ClockScreen.menuCursor == j) ? 1 : 0);
      }
    }
    if (ClockScreen.countA == 1048578) {
      drawLabelRow(GameCanvasBase.getText(152), 20, 77, ClockScreen.menuCursor == 2);
    }
    ClockScreen.menuCursor = GameCanvasBase.moveCursor(1, 16, ClockScreen.menuCursor, (ClockScreen.countA == 1048578) ? 3 : 2, true);
  }

  /**
   * When listRecordStores returns null, a fixed list of store names is deleted. Otherwise every
   * listed store except two named ones is deleted. Each deletion has its own try, so one failure
   * does not stop the rest.
   */
  private static void deleteAllRecords() {
    String[] v2;
    if ((v2 = RecordStore.listRecordStores()) == null) {
      try {
        RecordStore.deleteRecordStore(GameCanvasBase.settingsStoreName);
      } catch (Exception ex) {
      }
      try {
        RecordStore.deleteRecordStore(GameCanvasBase.saveStoreName);
      } catch (Exception ex2) {
      }
      try {
        RecordStore.deleteRecordStore("ct");
      } catch (Exception ex3) {
      }
      try {
        RecordStore.deleteRecordStore("rfm_db_team");
      } catch (Exception ex4) {
      }
      // Player stores are numbered from 0 to playerStoreCount - 1.
      for (int i = 0; i < GameCanvasBase.playerStoreCount; ++i) {
        try {
          RecordStore.deleteRecordStore("rfm_db_player" + i);
        } catch (Exception ex) {
        }
      }
      try {
        RecordStore.deleteRecordStore("minfo");
      } catch (Exception ex5) {
      }
      return;
    }
    for (int i = 0; i < v2.length; ++i) {
      try {
        if (!v2[i].equals("glive") && !v2[i].equals("rfm_db_userteam")) {

          RecordStore.deleteRecordStore(v2[i]);
        }
      } catch (Exception ex6) {
      }
    }
  }

  /**
   * Plays the eight matches of the current round. In cup stage 3, rounds below 3 store the pairing
   * at cupPairs[2 * round] and the next index, so round 2 writes 4 and 5. In the final, the match
   * is played again with mode 2 and written to finalPair.
   */
  private static void saveTeamSlots() {
    GameCanvasBase.prepareRound(GameCanvasBase.roundIndex, GameCanvasBase.selectedTeam);
    for (int i = 0; i < 8; ++i) {
      GameCanvasBase.playMatch(i, false, GameCanvasBase.roundIndex, 3, 3);
      if (GameCanvasBase.cupStage == 3 && GameCanvasBase.cupRound < 3 && GameCanvasBase.cupActive) {
        GameCanvasBase.cupPairs[GameCanvasBase.cupRound << 1] = (byte) GameCanvasBase.teamIds[GameCanvasBase.playerTeam];
        GameCanvasBase.cupPairs[(GameCanvasBase.cupRound << 1) + 1] = (byte) GameCanvasBase.teamIds[GameCanvasBase.opponentTeam];
      } else if (GameCanvasBase.cupStage == 2 && GameCanvasBase.finalActive && GameCanvasBase.cupRound == 3) {
        GameCanvasBase.playMatch(i, false, GameCanvasBase.roundIndex, 3, 2);
        GameCanvasBase.finalPair[0] = (byte) GameCanvasBase.teamIds[GameCanvasBase.playerTeam];
        GameCanvasBase.finalPair[1] = (byte) GameCanvasBase.teamIds[GameCanvasBase.opponentTeam];
      }
    }
    // From round 4 on, the round is finished and the table reset with -1. Round and match restart
    // at 0, and the first match of the new round is prepared and played.
    if (GameCanvasBase.roundIndex >= 4) {
      GameCanvasBase.finishRound();
      GameCanvasBase.resetTable(GameCanvasBase.leagueTable, (byte) -1);

      GameCanvasBase.matchIndex = (GameCanvasBase.roundIndex = 0);
      GameCanvasBase.prepareRound(GameCanvasBase.roundIndex, GameCanvasBase.selectedTeam);
      GameCanvasBase.playMatch(GameCanvasBase.matchIndex % 8, false, GameCanvasBase.roundIndex, 0, -1);
    }
  }

  /**
   * With the flag set, a wrapped heading with the team name is drawn and the two lines sit at y 73
   * and 85. Without it, they move up 36 pixels to 37 and 49. The season line reads seasonYear, a
   * dash, then seasonYear + 1.
   */
  private static void drawSummary(final boolean b) {
    if (b) {
      GameCanvasBase.drawWrappedText(GameCanvasBase.getText(114) + " ^^" + GameCanvasBase.teamName(GameCanvasBase.currentTeamId), 64, 25, 10, 2, 1, -1, false, 123, false);
    }
    GameCanvasBase.drawText(GameCanvasBase.graphics, GameCanvasBase.leagueNames[GameCanvasBase.selectedTeam], 64, 73 - (b ? 0 : 36), 0, 18, 1);
    GameCanvasBase.drawText(GameCanvasBase.graphics, GameCanvasBase.seasonYear + "-" + (GameCanvasBase.seasonYear + 1) + "  " + GameCanvasBase.getText(120), 64, 85 - (b ? 0 : 36), 0, 18, 1);
  }

  /**
   * The current screen id that updateScreen switches on. drawOptionRows, drawSubmenu and the
   * season start also read it as a mode value.
   */
  public static int countA;
  static int menuCursor;
  private static boolean flagR;
  public static String emptyText = null;
  public static String fallbackText = null;
  /**
   * Start y for a menu, indexed by the number of rows drawn minus one.
   */
  private static int[] hourSlots;
  private static boolean editing;
  public static boolean active;
  private static int[] bounds;
  private static int[] colorTable;
  private static int[] codeTableK;
  private static String labelG;
  /**
   * Step counter for the multi-frame sequences. It advances once per call while a sequence runs.
   */
  private static int indexJ;
  private static boolean flagW;
  public static boolean confirmOpen;
  public static boolean confirmOpen2;
  /**
   * 0 lets key 256 carry out an open dialog's action; 1 is set each time a dialog opens.
   */
  public static int dialogStage;
  public static boolean flagO;
  private static int[] codeTableQ;
  private static int[] codeTableS;
  private static int[] codeTableT;
  private static int[] codeTableU;
  private static int[] codeTableX;
  static String[] labels;
  private static int indexN;
  private static int indexO;
  private static int indexP;
  private static int baseYearOffset;
  private static int indexR;
  private static int hourOfDay;
  private static int[] codeTableA2;
  private static int[] codeTableD2;
  private static int[] codeTableE2;
  private static int[] codeTableG2;
  public static boolean extraPanelOpen;
  private static String labelI8;
  /**
   * When set, the next updateTimers call only clears it and leaves needsRedraw unchanged.
   */
  private static boolean flagY;
  public static boolean finished;
}
