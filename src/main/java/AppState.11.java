public class AppState extends GameCanvas {
   public static int screenState;
   public static int selectedIndex;
   public static int hintLevel;
   public static int bonusCount3;
   public static boolean needsRedraw;
   public static boolean alternateMode;
   public static String headerText = null;
   public static String footerText = null;
   public static final int[] rowHeights = new int[]{130, 110, 110, 160, 135, 150, 125, 125, 125, 125};
   public static final int[] yPositions = new int[]{543, 538, 533, 528, 523, 518};
   public static int[] colorSecondary = new int[]{271, 272, 273, 274, 425};
   public static boolean busy;
   public static boolean dialogOpen;
   public static boolean confirmPending;
   public static int selectedOption = 1;
   public static boolean isSkipped = false;
   public static int[] filterFlags = new int[]{1, 1, 1, 1, 1, 1};
   public static String errorText;
   public static int choiceCount;
   public static int[] entryIds = new int[4000];
   public static int entryCount;
   public static int pageStart;
   public static int currentRecordId;
   public static int playerIndex;
   public static boolean isSoundEnabled = true;
   public static boolean isMusicEnabled = true;

   public static void runStateMachine() {
      switch(screenState) {
      case 1024:
         repaintRequested = true;
         showPanel(0, false);
         // The third argument is built bit by bit from filterFlags: bit 8 is added whichever way
         // flag 3 is set, and bits 16 and 32 are also set by the music and sound switches. With
         // every flag at its initial 1, the sum is 1+2+4+8+16+32 = 63.
         drawMenuItemsAll(95, 6, (filterFlags[0] == 1?1:0) + (filterFlags[1] == 1?2:0) + (filterFlags[2] == 1?4:0) + (filterFlags[3] == 1?8:8) + ((isMusicEnabled || filterFlags[4] == 1)?16:0) + ((isSoundEnabled || filterFlags[5] == 1)?32:0), 16);
         // Text ids 439–444 give one description per menu row, so the message follows the
         // highlighted row.
         showMessage(getText(439 + selectedIndex));
         selectedIndex = moveSelection(1, 16, selectedIndex, 6, true);
         // The list hit box starts at rowHeights[5] - 3 = 147 and covers six rows of 48 px.
         pickedIndex = hitTestList(12, rowHeights[5] - 3, 336, 48, 48, 6, true);
         if(pickedIndex >= 0 && selectedIndex != pickedIndex) {
            selectedIndex = pickedIndex;
         }

         // A row is acted on either by key mask 8448 or by releasing a pointer on a row; the tap
         // first moves selectedIndex to that row above, so the switch below uses the tapped row.
         if(isKeyPressed(8448) || pickedIndex >= 0 && pointerReleased) {
            // Blanked here because updateListMenu refills it with the selected entry's name on the
            // next list screen.
            errorText = " ";
            setCursor(filterFlags, selectedIndex);
            switch(selectedIndex) {
            case 0:
               // Only row 0 needs data loaded first: the player's team view is built and
               // viewedTeam recorded before switching to the team list.
               loadTeamView(0, playerTeam, 0);
               viewedTeam = playerTeam;
               resetForCommand(1025);
               break;
            case 1:
               resetForCommand(1026);
               break;
            case 2:
               resetForCommand(1027);
               break;
            case 3:
               resetForCommand(1048576);
               break;
            case 4:
               resetForCommand(1028);
               break;
            case 5:
               resetForCommand(1029);
            }

            clearSlot(filterFlags, choiceCount);
         } else if(isKeyPressed(backKey)) {
            resetForCommand(134);
            restoreMainMenu();
            // Leaving the hub resets the highlight to row 1 so the next visit does not start on
            // the team row.
            selectedIndex = 1;
         }
         break;
      case 1025:
         updateScreen(0);
         if(toggleAllowed && isKeyPressed(2048)) {
            detailView = !detailView;
         }

         if(isKeyPressed(8448) || pickedIndex >= 0 && highlightedRow == previousPick && pointerReleased) {
            // rowData holds 18 bytes per displayed row, and the byte at offset 8 is the key that
            // findRecord resolves into currentRecordId for state 131072.
            byte cardByte = rowData[highlightedRow * 18 + 8];
            currentRecordId = findRecord(playerTeam, cardByte);
            resetForCommand(131072);
         } else if(isKeyPressed(backKey) || pointerReleased && isPointerIn(278, 620, 90, 40)) {
            resetForCommand(1024);
            // Restores the hub highlight to the row that opened this screen; the other sub-screens
            // do the same with rows 1, 2, 4 and 5.
            selectedIndex = 0;
         }
         break;
      case 1026: {
         boolean canSelect = updateListMenu(0);
         if(confirmPending) {
            showDialog(getText(396), -1, 2, true);
            // Two dialog buttons 80 px wide at x 114 and 206; the first tap only moves
            // selectedOption, and a tap on the already chosen button falls through to confirm.
            pickedIndex = hitTestButtons(114, 80, 206, 80, dialogButtonY, 40);
            if(pickedIndex >= 0 && pickedIndex != selectedOption) {
               selectedOption = pickedIndex;
            } else if(isKeyPressed(256) || pickedIndex >= 0) {
               // Option 0 accepts the dismissal; any other value, including the initial 1, closes
               // the dialog without changes.
               if(selectedOption == 0) {
                  // Move the selected coach out of the hired slots into the first free spare slot
                  for(int index = 0; index < 4; ++index) {
                     // Only the first coach slot holding playerIndex is cleared; resetForCommand
                     // and break run inside the match, so an unmatched id leaves state unchanged
                     // apart from the rebuild below.
                     if(clubState[594 + index] == playerIndex) {
                        clubState[594 + index] = -1;

                        // If all three spare slots are already filled, the coach is dropped from
                        // the hired slots without being parked anywhere.
                        for(int slot = 0; slot < 3; ++slot) {
                           if(clubState[737 + slot] == -1) {
                              clubState[737 + slot] = (byte)playerIndex;
                              break;
                           }
                        }

                        resetForCommand(1024);
                        break;
                     }
                  }

                  // Rebuild the skill flags from the remaining coaches
                  for(int row = 0; row < 16; ++row) {
                     // Each flag is cleared and set again only if a coach still hired has that
                     // skill, so removing the only coach with skill k clears flag k while shared
                     // skills survive.
                     clubState[row] = 0;

                     for(int slot = 0; slot < 4; ++slot) {
                        byte slotId = clubState[594 + slot];
                        if(slotId != -1 && coachData[slotId * 23 + 7 + row] == 1) {
                           clubState[row] = 1;
                           break;
                        }
                     }
                  }

                  for(int row = 0; row < 8; ++row) {
                     // Field 1 of a plan, minus one, above 24 selects a template (index - 24);
                     // otherwise the plan's three cells are checked individually.
                     int index = trainingPlans[row][1] - 1;
                     if(index > 24) {
                        for(int col = 0; col < 3; ++col) {
                           byte cellId = trainingTemplates[index - 24][col];
                           // Template cells above 8 depend on a skill flag; when any of them now
                           // points at a cleared flag, all three cells are rewritten at once
                           // rather than only the failing one.
                           if(cellId > 8 && clubState[cellId - 8] == 0) {
                              for(int d = 0; d < 3; ++d) {
                                 byte otherId = trainingTemplates[index - 24][d];
                                 if(otherId > 8 && clubState[otherId - 8] == 0) {
                                    trainingPlans[row][d] = 0;
                                 } else {
                                    // Kept cells are stored as the template id plus one, which is
                                    // why the per-cell check below subtracts 9 instead of 8.
                                    trainingPlans[row][d] = (byte)(otherId + 1);
                                 }
                              }
                              break;
                           }
                        }
                     } else {
                        for(int col = 0; col < 3; ++col) {
                           if(trainingPlans[row][col] > 8 && clubState[trainingPlans[row][col] - 9] == 0) {
                              trainingPlans[row][col] = 0;
                           }
                        }
                     }

                     // refreshTrainingPlan runs for every plan, changed or not, before field 11 is
                     // summed below.
                     refreshTrainingPlan(row);
                  }

                  for(int row = 0; row < 8; ++row) {
                     // Adds each plan's field 11 to trainingTotal after the plans have been
                     // refreshed, then commitChanges persists the result.
                     trainingTotal += trainingPlans[row][11];
                  }

                  commitChanges();
               } else {
                  confirmPending = false;
               }
            }
         } else if((isKeyPressed(512) || isCommandActive(8, 0)) && entryCount > 0 && canSelect) {
            playerIndex = entryIds[selectedIndex];
            confirmPending = true;
         } else if(entryCount != 0 && isKeyPressed(backKey)) {
            resetForCommand(1024);
            selectedIndex = 1;
         }
         break;
      }
      case 1027: {
         boolean canSelect = updateListMenu(1);
         if(confirmPending) {
            showDialog(getText(397), -1, 1, true);
            if(isKeyPressed(256) || isButtonTouched(153, dialogButtonY, 80, 40) && pointerReleased) {
               confirmPending = false;
            }
         } else if((!isKeyPressed(256) && !isKeyPressed(8192) || !canSelect) && (pickedIndex < 0 || !pointerReleased)) {
            if(entryCount != 0 && isKeyPressed(backKey)) {
               resetForCommand(1024);
               selectedIndex = 2;
            }
         } else if(!isSkipped) {
            playerIndex = entryIds[selectedIndex];

            for(int index = 0; index < 2; ++index) {
               int slotBase = 598 + index * 6;
               // Scans both scout slots; a slot whose following byte is -1 goes straight to state
               // 524288, otherwise a one-button notice (text 397) is shown.
               if(clubState[slotBase] == playerIndex) {
                  if(clubState[slotBase + 1] == -1) {
                     resetForCommand(524288);
                  } else {
                     confirmPending = true;
                  }
                  break;
               }
            }
         } else {
            isSkipped = false;
         }
         break;
      }
      case 1028: {
         updateListMenu(0);
         if(confirmPending) {
            String unusedText1 = "";
            String unusedText2 = "";
            int optionCount = 1;
            // Hiring requires the balance to be strictly greater than the wage, so a balance equal
            // to the wage is refused.
            int hireable = getBalance(playerTeam) > coachData[playerIndex * 23 + 5]?1:0;
            int canAfford = 0;
            String message;
            // coachCount is recounted when the dialog opens; above 3 means all four coach slots
            // are filled.
            if(coachCount > 3) {
               message = getText(398);
            } else if(hireable != 0) {
               // errorText holds the selected row's name, written by updateListMenu, and is
               // substituted for the token in the prompt.
               unusedText1 = replaceToken(getText(400), "this coach", errorText);
               // Amounts are stored in units of ten: a wage of 50 with a balance of 60 is shown as
               // 500 and 600.
               unusedText2 = replaceTokens(getText(1289), "KEY_MONEY1", formatMoney(coachData[playerIndex * 23 + 5] * 10), "KEY_MONEY2", formatMoney(getBalance(playerTeam) * 10));
               message = unusedText1 + " " + unusedText2;
               optionCount = 2;
               canAfford = 1;
            } else {
               message = getText(399);
            }

            showDialog(message, -1, optionCount, true);
            if(optionCount == 2) {
               pickedIndex = hitTestButtons(114, 80, 206, 80, dialogButtonY, 40);
               if(pickedIndex >= 0 && pickedIndex != selectedOption) {
                  selectedOption = pickedIndex;
               }
            }

            // A one-button notice is dismissed by key 256 or its centre button; the two-button
            // prompt needs a released tap or key 256, and key 256 acts on whichever option
            // selectedOption last held.
            if(isKeyPressed(256) || optionCount == 1 && isButtonClicked(153, dialogButtonY, 80, 40) || optionCount == 2 && pickedIndex >= 0 && pointerReleased) {
               if(selectedOption == 0 && canAfford != 0) {
                  for(int slot = 0; slot < 4; ++slot) {
                     // The coach goes into the first empty slot of four and the wage is added to
                     // wageTotal; with no empty slot nothing is added, though the skills below are
                     // still merged.
                     if(clubState[594 + slot] == -1) {
                        clubState[594 + slot] = (byte)playerIndex;
                        wageTotal += coachData[playerIndex * 23 + 5];
                        break;
                     }
                  }

                  for(int slot = 0; slot < 16; ++slot) {
                     // Merges the new coach's sixteen skill flags into the club flags; flags
                     // already set are left alone, so existing skills are never cleared by hiring.
                     if(clubState[slot] != 1 && coachData[playerIndex * 23 + 7 + slot] == 1) {
                        clubState[slot] = 1;
                     }
                  }

                  resetForCommand(2097156);
               } else {
                  confirmPending = false;
               }
            }
         } else if(isKeyPressed(8448) || pickedIndex >= 0 && selectedIndex == previousPick && pointerReleased) {
            if(!isSkipped) {
               playerIndex = entryIds[selectedIndex];
               confirmPending = true;
               coachCount = 0;

               // Counts occupied coach slots so the dialog can decide between the full, hire and
               // cannot-afford messages.
               for(int index = 0; index < 4; ++index) {
                  if(clubState[594 + index] != -1) {
                     ++coachCount;
                  }
               }
            } else {
               isSkipped = false;
            }
         } else if(isKeyPressed(backKey)) {
            resetForCommand(1024);
            selectedIndex = 4;
         }
         break;
      }
      case 1029: {
         updateListMenu(1);
         if(confirmPending) {
            String unusedText1 = "";
            String unusedText2 = "";
            int optionCount = 1;
            // Same strict comparison as for coaches, using the scout wage at offset 3 of the
            // 10-byte record.
            int hireable = getBalance(playerTeam) > scoutData[playerIndex * 10 + 3]?1:0;
            int canAfford = 0;
            String message;
            // scoutCount above 1 means both scout slots are occupied.
            if(scoutCount > 1) {
               message = getText(401);
            } else if(hireable != 0) {
               unusedText1 = replaceToken(getText(402), "this scout", errorText);
               unusedText2 = replaceTokens(getText(1290), "KEY_MONEY1", formatMoney(scoutData[playerIndex * 10 + 3] * 10), "KEY_MONEY2", formatMoney(getBalance(playerTeam) * 10));
               message = unusedText1 + " " + unusedText2;
               optionCount = 2;
               canAfford = 1;
            } else {
               message = getText(399);
            }

            showDialog(message, -1, optionCount, true);
            if(optionCount == 2) {
               pickedIndex = hitTestButtons(114, 80, 206, 80, dialogButtonY, 40);
               if(pickedIndex >= 0 && pickedIndex != selectedOption) {
                  selectedOption = pickedIndex;
               }
            }

            if(isKeyPressed(256) || optionCount == 1 && isButtonClicked(153, dialogButtonY, 80, 40) || optionCount == 2 && pickedIndex >= 0 && pointerReleased) {
               if(selectedOption == 0 && canAfford != 0) {
                  for(int slot = 0; slot < 2; ++slot) {
                     int slotBase = 598 + slot * 6;
                     if(clubState[slotBase] == -1) {
                        // The id is masked to its low byte before being stored in the byte array,
                        // matching the byte range of clubState.
                        clubState[slotBase] = (byte)(playerIndex & 255);
                        wageTotal += scoutData[playerIndex * 10 + 3];
                        break;
                     }
                  }

                  resetForCommand(2097154);
               } else {
                  confirmPending = false;
               }
            }
         } else if(isKeyPressed(8448) || pickedIndex >= 0 && selectedIndex == previousPick && pointerReleased) {
            if(!isSkipped) {
               confirmPending = true;
               playerIndex = entryIds[selectedIndex];
               scoutCount = 0;

               // Counts occupied scout slots at 598 and 604, the same stride of 6 used when
               // hiring.
               for(int index = 0; index < 2; ++index) {
                  if(clubState[598 + index * 6] != -1) {
                     ++scoutCount;
                  }
               }
            } else {
               isSkipped = false;
            }
         } else if(isKeyPressed(backKey)) {
            resetForCommand(1024);
            selectedIndex = 5;
         }
         break;
      }
      case 1030:
         headerText = "";
         footerText = getText(215);
         // With waitForRelease set, the screen is left on the back key's release, otherwise on its
         // press; busy or dialogOpen keep it drawing regardless.
         if((!waitForRelease || !isKeyReleased(backKey)) && (waitForRelease || !isKeyPressed(backKey)) || busy || dialogOpen) {
            drawScreen(true);
         } else {
            // The flag is cleared on leaving so the next visit starts by waiting for a press
            // again.
            waitForRelease = false;
            resetForCommand(134);
         }
      }

   }

   /**
    * Draws the coach (mode 0) or scout (mode 1) list with its detail panel and handles paging and
    * row taps, returning false when the list is empty or a confirm dialog is open, and true
    * otherwise. Callers use false to block selection this frame.
    */
   public static boolean updateListMenu(int mode) {
      drawBackground(true, false, 0);
      String labelText = null;
      String sideText = null;
      String bottomText = null;
      if(screenState == 1028) {
         labelText = getText(404);
      } else if(screenState == 1029) {
         labelText = getText(405) + " ";
      } else if(screenState == 1026) {
         setCommandSet(8);
         labelText = getText(406);
      }

      // An empty list replaces the whole screen with a prompt: on the dismiss screens it offers to
      // go to the matching hire screen, and on the hire screens it only shows a notice that
      // returns to the hub.
      if(entryCount == 0) {
         if(screenState != 1028 && screenState != 1029) {
            String promptText = getText(410);
            if(mode == 1) {
               promptText = getText(411);
            }

            showDialog(promptText, -1, 2, true);
            pickedIndex = hitTestButtons(114, 80, 206, 80, dialogButtonY, 40);
            if(pickedIndex >= 0 && selectedOption != pickedIndex) {
               selectedOption = pickedIndex;
            }

            if(isKeyPressed(256) || pickedIndex >= 0 && pointerReleased) {
               if(selectedOption == 0) {
                  // Option 0 opens the hire list of the same kind (coaches 1028, scouts 1029); the
                  // other option returns to the hub on the row that leads back here.
                  if(mode == 0) {
                     resetForCommand(1028);
                  } else if(mode == 1) {
                     resetForCommand(1029);
                  }
               } else {
                  resetForCommand(1024);
                  if(mode == 0) {
                     selectedIndex = 1;
                  } else if(mode == 1) {
                     selectedIndex = 2;
                  }
               }
            }
         } else {
            String promptText = getText(408);
            if(mode == 1) {
               promptText = getText(409);
            }

            showDialog(promptText, -1, 1, true);
            if(isKeyPressed(256) || pointerReleased && isButtonClicked(153, dialogButtonY, 80, 40)) {
               resetForCommand(1024);
            }
         }

         return false;
      } else {
         int count = entryCount;
         // More than 11 entries do not fit, so a scroll bar is drawn and pageStart decides which
         // 11 are visible.
         if(count > 11) {
            drawScrollBar(65, 220, 162, 0);
         }

         // Stored before the hit test so callers can tell whether a tap landed on the row that was
         // already selected.
         previousPick = selectedIndex;
         // At most 11 rows are visible; pageStart is the first visible entry
         pickedIndex = hitTestList(11, 130, 124, 30, 30, count >= 11?11:count, true);
         if(pickedIndex >= 0) {
            // Tapping the highlighted row keeps pickedIndex so the caller can act; tapping another
            // row only moves the highlight, clears pickedIndex and raises isSkipped so the caller
            // ignores this activation.
            if(pickedIndex == selectedIndex - pageStart) {
               selectedIndex = pageStart + pickedIndex;
            } else {
               selectedIndex = pageStart + pickedIndex;
               pickedIndex = -1;
               isSkipped = true;
            }
         }

         String rowText = "";

         for(int row = 0; row < (count >= 11?11:count); ++row) {
            int entryIndex = pageStart + row;
            // Row y positions step by 30 px from 140; the 1-based entry number is drawn at x 11
            // and the name at x 43.
            drawText(graphics, "" + (entryIndex + 1), 11, 140 + row * 30, 1, 1, selectedIndex == entryIndex?1:0);
            if(mode == 0) {
               rowText = getCoachName(entryIds[entryIndex]);
            } else if(mode == 1) {
               rowText = getScoutName(entryIds[entryIndex]);
            }

            if(selectedIndex == entryIndex) {
               // Keeps the name of the highlighted entry for use as the name token in the confirm
               // dialogs.
               errorText = rowText;
            }

            drawText(graphics, rowText, 43, 140 + row * 30, 1, 1, selectedIndex == entryIndex?1:0);
         }

         int slotCount = 0;
         if(mode == 0) {
            drawText(graphics, getText(412) + " " + getCoachDetail(entryIds[selectedIndex]), 155, 135, 1, 1, 0);
            drawText(graphics, getText(413) + " ", 155, 161, 1, 1, 0);
            drawText(graphics, formatMoney(coachData[entryIds[selectedIndex] * 23 + 5] * 10), 297, 180, 1, 4, 0);
            drawText(graphics, getText(414) + " ", 155, 199, 1, 1, 0);

            // Icons fill a two-column grid, 86 px across and 77 px down: the fourth skill found
            // (slotCount 3) sits in column 1, row 1, at x 248, y 294.
            for(int idx = 0; idx < 16; ++idx) {
               if(coachData[entryIds[selectedIndex] * 23 + 7 + idx] == 1) {
                  prepareIconDraw();
                  skillIcons.drawFrame(graphics, 9 + idx, 162 + slotCount % 2 * 86, 217 + slotCount / 2 * 77, 0);
                  String skillText = getText(skillNameIds[9 + idx]);
                  // Break the skill name onto two lines at its first space
                  int spaceAt = skillText.indexOf(" ");
                  if(spaceAt != -1) {
                     // The first space becomes a caret so a two-word name spans two lines, for
                     // example "Set Pieces" becomes "Set^Pieces".
                     skillText = skillText.substring(0, spaceAt) + "^" + skillText.substring(spaceAt + 1);
                  }

                  // The wrap limit is the right edge of the icon's column plus 5: for column 0
                  // that is 182 + 86 + 5 = 273.
                  drawWrappedText(skillText, 182 + slotCount % 2 * 86, 265 + slotCount / 2 * 77, 13, 1, 2, 0, -1, false, false, 182 + (slotCount % 2 + 1) * 86 + 5, false);
                  ++slotCount;
               }
            }
         } else if(mode == 1) {
            drawText(graphics, getText(416) + " " + getScoutDetail(entryIds[selectedIndex]), 155, 131, 1, 1, 0);
            drawText(graphics, getText(413) + " ", 155, 158, 1, 1, 0);
            drawText(graphics, formatMoney(scoutData[entryIds[selectedIndex] * 10 + 3] * 10), 297, 178, 1, 4, 0);
            drawText(graphics, getText(417) + " ", 155, 198, 1, 1, 0);

            for(int idx = 0; idx < 3; ++idx) {
               drawText(graphics, getText(418 + idx), 165, 225 + idx * 39, 1, 1, 0);
               // Each rating is drawn as 5 minus its stored value, so a stored 1 shows four
               // markers and a stored 5 shows none.
               drawMarkers(5 - scoutData[entryIds[selectedIndex] * 10 + 4 + idx], 175, 242 + idx * 39, true);
            }
         }

         if(sideText != null) {
            String hintText = sideText;
            if(bottomText != null && frameCounter % 30 > 18) {
               hintText = bottomText;
            } else if(bottomText == null || frameCounter % 30 < 14) {
               hintText = sideText;
            }

            drawText(graphics, hintText, 350, 414, 1, 4, 1);
         }

         if(labelText != null) {
            drawLabel(labelText, 80, 340, 530, 11, 3, 0);
         }

         // While a dialog is up, the list ignores navigation and tells the caller not to select.
         if(confirmPending) {
            return false;
         } else if(isKeyPressed(16) || isPointerIn(25, 376, 60, 60)) {
            // Moving down from the last visible row (pageStart + 10) scrolls one row; at the final
            // page (pageStart equal to entryCount - 11) the page jumps back to the top, for
            // example 15 entries with pageStart 4.
            if(selectedIndex == pageStart + 10) {
               if(pageStart == entryCount - 11) {
                  pageStart = 0;
               } else {
                  ++pageStart;
               }
            }

            selectedIndex = wrapIndex(++selectedIndex, entryCount);
            repaintRequested = true;
            // The timer is restarted on every move, and the method reports true so the caller may
            // act on the new row.
            animTimers[0] = 360;
            return true;
         } else {
            if(isKeyPressed(1) || isPointerIn(25, 0, 60, 60)) {
               // Upward paging only applies with more than 11 entries; from the top row of the
               // first page the view jumps to the last page, entryCount - 11.
               if(selectedIndex == pageStart && entryCount > 11) {
                  if(pageStart == 0) {
                     pageStart = entryCount - 11;
                  } else {
                     --pageStart;
                  }
               }

               selectedIndex = wrapIndex(--selectedIndex, entryCount);
               repaintRequested = true;
               animTimers[0] = 360;
            }

            return true;
         }
      }
   }

   /**
    * Draws count copies of frame 29 spaced 15 px apart, rightwards when ascending and leftwards
    * otherwise; count 3 at x 175 ascending places them at 175, 190 and 205.
    */
   public static void drawMarkers(int count, int x, int y, boolean ascending) {
      int step = ascending?15:-15;
      if(!ascending) {
         // Shifting left by one step first makes the descending run start one marker to the left
         // of x.
         x -= 15;
      }

      for(int index = 0; index < count; ++index) {
         uiSprites.drawFrame(graphics, 29, x + index * step, y, 0);
      }

   }

   // Draws count markers centred horizontally on centerX
   public static void drawCenteredMarkers(int count, int centerX, int y) {
      // Half the 16 px spacing times the count is subtracted: 3 markers at centre 100 start at 76
      // and sit at 76, 92 and 108, drawn 4 px above y.
      int startX = centerX - (count * 16 >> 1);

      for(int index = 0; index < count; ++index) {
         uiSprites.drawFrame(graphics, 29, startX + index * 16, y - 4, 0);
      }

   }
}
