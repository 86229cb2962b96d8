import javax.microedition.rms.RecordStore;

/**
 * Profile, statistics and menu screens, plus the hand evaluation and pick logic. All state is held
 * in static fields.
 */
public class MenuScreen extends GameEngine {

	/**
	 * State 4096 is the menu, 4097 shows the loaded profile, and 4098 shows the statistics grids.
	 * Key 4096 returns one level back.
	 */
	public static void updateScreen()	{
		if (state!= 4096)
			drawFrame(0, true, -1, true, true);
		else
		{
			refreshFrame(0, false);
		}

		refreshFrame(0, false);
		switch (state)	{
		case 4096:
			drawOptions(152, 2, 0);
			showMessage(GameEngine.getText(447+selectedIndex2));
			selectedIndex2 = GameEngine.adjustValue(1, 16, selectedIndex2, 2, true);
			if (GameEngine.isKeyPressed(8448))	{
				switch (selectedIndex2)	{
				case 0:
					// Loads the stored profile into fieldValues before it is shown.
					syncProfile(false, false);
					changeState(4097);
					break;
				case 1:
					short[] tab = new short[16];
					for (int i=0;i<GameEngine.statCounts.length;i++)
						gridTextsAlt[i] = GameEngine.statCounts[i]+"";
					for (int i=0; i<9; i++)
						tab[i + i/3] = GameEngine.statTotals[i];
					for (int i=0; i<gridTexts.length;i++)	{
						// Slots 3, 7, 11 and 15 show the first column's share of that row. For
						// example 3,1,0 gives 100*3/4 = 75%. A zero row sum shows 0% instead of
						// dividing by zero.
						if (i%4 == 3)	{
							//percentage of the first column
							int sum;
							if ((sum = tab[i-3]+tab[i-2]+tab[i-1]) == 0)
								gridTexts[i] = (0)+"%";
							else
								gridTexts[i] = (100*tab[i-3]/sum)+"%";
						}
						else if (i>=12 && i<=14)	{
							//sum
							tab[i] = (short) (tab[i-4]+tab[i-8]+tab[i-12]);
							gridTexts[i] = tab[i]+"";
						}
						else
							gridTexts[i] = tab[i]+"";
					}
					changeState(4098);
					break;
				}
				return;
			}
			if (GameEngine.isKeyPressed(4096))	{
				changeState(134);
				return;
			}
			break;
		case 4097:
			drawMenuItems();
			if (GameEngine.isKeyPressed(4096))	{
				changeState(4096);
				return;
			}
			break;
		case 4098:
			drawFrame(0, true, -1, true, true);
			drawSummary();
			GameEngine.fillRect(64, 60, 59, 1);
			// stage cycles between the two summary pages, 0 and 1.
			stage = GameEngine.adjustValue(64, 4, stage, 2, true);
			if (GameEngine.isKeyPressed(4096))	{
				changeState(4096);
				return;
			}
			break;
		}
	}

	public static void drawDifficulty()	{
		showMessage(GameEngine.getText(1257));
		for (int i=0;i<2;i++)	{
			drawEntry(GameEngine.getText(bitmapIds[i]), 25, 55+20*i, (selectedIndex2 == i));
		}
		if (GameEngine.isKeyPressed(8448))	{
			if (selectedIndex2 == 0)	{
				dialogChoice = 0;
				changeState(34);
			}
			else if (selectedIndex2 == 1)	{
				dialogChoice = 1;
				changeState(49);
			}
		}
		else if (GameEngine.isKeyPressed(1))
			selectedIndex2 = (selectedIndex2 - 1 + 2) % 2;
		else if (GameEngine.isKeyPressed(16))
			selectedIndex2 = (selectedIndex2 + 1) % 2;
	}

	public static void drawOptionsList()	{
		showMessage(GameEngine.getText(1256));
		for (int i = 0;i<3;i++)	{
			drawEntry(GameEngine.getText(difficultyLabels[i]), 25, 45+15*i, (selectedIndex2 == i));
		}
		if (GameEngine.isKeyPressed(8448))	{
			if (selectedIndex2 == 0)	{
				optionChoice = 0;
			}
			else if (selectedIndex2 == 1)
				optionChoice = 1;
			else if (selectedIndex2 == 2)
				optionChoice = 2;
			changeState(34);
		}
		else if (GameEngine.isKeyPressed(4096))	{
			//exit
			selectedIndex2 = 0;
			changeState(48);
		}
		else if (GameEngine.isKeyPressed(1))
			selectedIndex2 = (selectedIndex2 - 1 + 3) % 3;
		else if (GameEngine.isKeyPressed(16))
			selectedIndex2 = (selectedIndex2 + 1) % 3;
	}

	public static void drawProfileForm()	{
		// Field order: 0-1 names, 2 day, 3 month, 4 year, 5 region, 6 choice. The last two entries
		// of choiceTable are not drawn here.
		for (int i=0;i<choiceTable.length-2;i++)	{
			if (i<2)	//text
				drawEditableText(GameEngine.getText(choiceTable[i]), fieldValues[i], 9, 32+13*i, 64, i == selectedIndex2, false, true);
			else	{
				if (i == 6)
					drawSelectedText(GameEngine.getText(choiceTable[i]), fieldValues[i], 9, 94, 64, i == selectedIndex2, true, i == selectedIndex2);
				else	{
					if (i>=2 && i<=4)	{
						//date
						if (i == 2)	//day
							drawSelectedText(GameEngine.getText(choiceTable[4]), ((birthDayIndex < 9)?"0":"")+(birthDayIndex+1)+"", 82, 32+13*i, 58, i == selectedIndex2, false, false);
						else if (i == 3)//month
							drawSelectedText(GameEngine.getText(choiceTable[3]), ((birthMonthIndex < 9)?"0":"")+(birthMonthIndex+1)+"", 52, 32+13*(i-1), 79, i == selectedIndex2, false, false);
						else	//year
							drawSelectedText(GameEngine.getText(choiceTable[2]), (1947+birthYearOffset)+"", 9, 32+13*(i-2), 104, (selectedIndex2 == i), false, (selectedIndex2>=2 && selectedIndex2<=4));
					}
					else	{
						drawSelectedText(GameEngine.getText(choiceTable[i]), GameEngine.getText(limitTable[regionIndex]), 9, 32+13*(i-2), 64, i == selectedIndex2, true, i == selectedIndex2);
					}
				}
			}
			eventIndex = regionIndex;
		}
		if (selectedIndex2<2)	{
			handleTextInput((selectedIndex2<= 1),false);
			fieldValues[selectedIndex2] = GameEngine.inputBuffer.toString();
		}
		else if (selectedIndex2 == 4)	{
			//year
			birthYearOffset = GameEngine.adjustValue(2097216, 8388612, birthYearOffset, 60, true);
			// Gregorian leap rule on the real year (offset + 1947): 2000 is a leap year, 1900 is
			// not.
			if ((birthYearOffset+1947)%4 == 0 && ((birthYearOffset+1947)%100 !=0) || (birthYearOffset+1947)%400==0)
				daysPerMonth[1] = 29;
			else
				daysPerMonth[1] = 28;
			// Changing the year or month can shorten the month, so the day is clamped to its last
			// valid index.
			if (birthDayIndex>daysPerMonth[birthMonthIndex]-1)
				birthDayIndex = daysPerMonth[birthMonthIndex]-1;
		}
		else if (selectedIndex2 == 3)	{
			//month
			birthMonthIndex = GameEngine.adjustValue(2097216, 8388612, birthMonthIndex, 12, true);
			if (birthDayIndex>daysPerMonth[birthMonthIndex]-1)
				birthDayIndex = daysPerMonth[birthMonthIndex]-1;
		}
		else if (selectedIndex2 == 2)	{
			//day
			birthDayIndex = GameEngine.adjustValue(2097216, 8388612, birthDayIndex, daysPerMonth[birthMonthIndex], true);
		}
		else if (selectedIndex2 == 6)	{
			lastChoice = GameEngine.adjustValue(2097216, 8388612, lastChoice, 9, true);
			fieldValues[6] = GameEngine.getText(genderLabels[lastChoice]);
		}
		else	{
			regionIndex = GameEngine.adjustValue(2097216, 8388612, regionIndex, limitTable.length, true);
			fieldValues[5] = GameEngine.getText(limitTable[regionIndex]);
		}
		// While the alert is shown, navigation and saving are suspended until key 256 is pressed.
		if (alertPending)	{
			GameEngine.inputOpen = false;
			String message;
			showDialog(message = GameEngine.getText(474), -1, 1, true);
			if (GameEngine.isKeyPressed(256))	{
				alertPending = false;
			}
			return;
		}
		if (GameEngine.isKeyPressed(8192))
			selectedIndex2 = GameEngine.adjustValue(1, 8192, selectedIndex2, choiceTable.length-2, true);
		selectedIndex2 = GameEngine.adjustValue(1, 16, selectedIndex2, choiceTable.length-2, true);
		// Moving onto a text field reloads the input buffer from that field's stored value.
		if (GameEngine.inputChanged && selectedIndex2<2)	{
			GameEngine.inputBuffer.setLength(0);
			GameEngine.inputBuffer.append(fieldValues[selectedIndex2]);
			GameEngine.caretOn = false;
		}
		if (GameEngine.isKeyPressed(4096))	{
			// The last field is not checked. An empty earlier field raises the alert and returns
			// before anything is saved.
			for (int i=0;i<fieldValues.length-1;i++)	{
				if (fieldValues[i].equals(""))	{
					alertPending = true;
					GameEngine.resetInput();
					return;
				}
			}
			GameEngine.inputBuffer.setLength(0);
			GameEngine.inputBuffer.append("");
			GameEngine.inputOpen = false;
			GameEngine.caretOn = false;
			GameEngine.resetInput();
			syncProfile(true, true);
			changeState(37);
		}
		else if (GameEngine.isKeyPressed(2048))	{
			//random profile
			int monthIdx = GameEngine.randomInt(0, 4);
			fieldValues[0] = GameEngine.getText(monthNames[monthIdx]);
			int dayIdx = GameEngine.randomInt(0, 4);
			fieldValues[1] = GameEngine.getText(dayNames[dayIdx]);
			// The open text field's buffer is replaced, so the new name is not overwritten at line
			// 152 next frame.
			if (selectedIndex2 == 0)
				GameEngine.inputBuffer= new StringBuffer(fieldValues[0]);
			else if (selectedIndex2 == 1)
				GameEngine.inputBuffer= new StringBuffer(fieldValues[1]);

			birthYearOffset = GameEngine.randomInt(0, 30);
			birthMonthIndex = GameEngine.randomInt(0, 11);
			birthDayIndex = GameEngine.randomInt(0, 30);
			if (birthDayIndex>daysPerMonth[birthMonthIndex]-1)
				birthDayIndex = daysPerMonth[birthMonthIndex]-1;

			lastChoice = GameEngine.randomInt(0, 8);
			fieldValues[6] = GameEngine.getText(genderLabels[lastChoice]);
			regionIndex = GameEngine.randomInt(0, 13);
			fieldValues[5] = GameEngine.getText(limitTable[regionIndex]);
		}
		GameEngine.drawBox(GameEngine.getText(503), 5, 120, 118, 12, 1);	//random profile
		if (selectedIndex2<2)
			showMessage(GameEngine.getText(confirmLabels[0]));
		else
			showMessage(GameEngine.getText(confirmLabels[1]));
	}

	public static void drawSummary()	{
		showMessage(GameEngine.getText(450));
		switch (stage)	{
		case 0:
			drawLabeledValue(GameEngine.getText(bonusTable[0]), GameEngine.getText(itemIndices[GameEngine.typeIndex]), 9, 28, true);
			GameEngine.drawText(GameEngine.graphics,GameEngine.getText(bonusTable[1]), 9, 48, 0, 1, 0);
			drawGrid(9,60,118,63,5,5,gridXs, gridYs, gridTexts);
			break;
		case 1:
			drawLabeledValue(GameEngine.getText(bonusTable[0]), GameEngine.getText(itemIndices[GameEngine.typeIndex]), 9, 28, true);
			GameEngine.drawText(GameEngine.graphics,GameEngine.getText(bonusTable[2]), 9, 48, 0, 1, 0);
			drawGrid(9,60,208,63,4,3,gridXsAlt, gridYsAlt, gridTextsAlt);
			break;
		}
	}

	public static void drawMenuItems()	{
		if (state!= 70)
			showMessage(GameEngine.getText(447));
		GameEngine.rowY = GameEngine.scrollY;
		for (int i=0;i<choiceTable.length-(GameEngine.hasExtraRows?2:0);i++)	{
			if (i == 2)
				GameEngine.rowY = 48;
			else	{
				// Rows 3 and 4 are folded into the date line at row 2, so later rows move up two
				// slots. For example row 5 lands at 28+10*3 = 58.
				GameEngine.rowY = 28+10*(i>2?i-2:i);
			}
			//extra spacing for the lower rows
			if ((i == 8 || i == 7) && chosenIndex != -1)
				GameEngine.rowY+=10;
			if (i == 6)
				GameEngine.rowY += 17;
			if (i>=7)
				GameEngine.rowY+=20;
			// Row 8 is tested on its extent grown by scrollOffset lines, so it stays drawn while
			// any part of it is in view.
			if ((GameEngine.rowY>25 && GameEngine.rowY<150 && i != 8) || (i == 8 && GameEngine.rowY+(scrollOffset-1)*10>25 && GameEngine.rowY<150))	{
				if (i>=2 && i<=4)	{
					//date
						if (i == 2)
							drawLabeledValue(GameEngine.getText(choiceTable[i]), GameEngine.joinParts(fieldValues[3], fieldValues[4], fieldValues[2]), 9, GameEngine.rowY, false);
				}
				else if (i != 8 && i != 7)	{
					if (i == 5)	{
						GameEngine.drawText(GameEngine.graphics, GameEngine.getText(choiceTable[i]), 9, GameEngine.rowY, 0,1,0);
						if (fieldValues[i] == "00")
							GameEngine.drawText(GameEngine.graphics,GameEngine.getText(limitTable[eventIndex]), 118, GameEngine.rowY + GameEngine.rowSpacing[0], 0, 4, 1);
						else
							GameEngine.drawText(GameEngine.graphics, fieldValues[i], 118, GameEngine.rowY + 10, 0,4,1);
					}
					else	{
						if ( i == 6)	{
							GameEngine.drawText(GameEngine.graphics, GameEngine.getText(choiceTable[i]), 9, GameEngine.rowY - 10, 0,1,0);
							GameEngine.drawText(GameEngine.graphics,	fieldValues[i], 118, GameEngine.rowY + GameEngine.rowSpacing[0] + 2-10, 0,4,1);
						}

						else
							drawLabeledValue(GameEngine.getText(choiceTable[i]), fieldValues[i], 9, GameEngine.rowY, false);
						if (i == 6)	{
							GameEngine.drawHeading(GameEngine.getText(choiceTable[i]),0);
							if (GameEngine.hasExtraRows && chosenIndex >=0)
							{
								drawSelectedText(GameEngine.getText(504), GameEngine.getText(genderLabels[chosenIndex]), 9, GameEngine.rowY + 2*GameEngine.rowSpacing[0]-6, 64, true, true, true);
							}
							else if (chosenIndex != -1)
								GameEngine.drawText(GameEngine.graphics,GameEngine.getText(genderLabels[chosenIndex]), 118, GameEngine.rowY + 2*GameEngine.rowSpacing[0], 0, 4, 1);
						}
					}
				}
			}

		}
		if (scrollingUp)	{
			GameEngine.scrollY--;
			// Once the whole list has scrolled above y = 25, it restarts from the bottom at 150.
			if (GameEngine.scrollY + scrollOffset*10+75 < 25)
				GameEngine.scrollY = 150;
		}
	}

	public static void drawGrid(int xpos, int ypos, int width, int height, int rows, int cols, int[] colNames, int[] rowNames, String[] texts)	{
		GameEngine.graphics.setClip(0, 0, 128, 160);
		// Integer division, so for example 63/5 gives a 12-pixel pitch and the remainder goes
		// unused.
		int dy = height/rows;
		int dx = width/cols;
		for (int i=1;i<rows;i++)	{	//for all rows
			GameEngine.drawText(GameEngine.graphics,GameEngine.getText(rowNames[i-1]), xpos-5, ypos+1+i*dy, 0, 1,0);
		}
		for (int i=1;i<cols;i++)	{	//for all cols
				GameEngine.drawText(GameEngine.graphics,GameEngine.getText(colNames[i-1]), xpos+0+i*dx+((cols>=4)?((i==4)?5:8):15), ypos+1, 0,2,1);
		}
		for (int i=1;i<rows;i++)	{	//for all rows
			for (int j=1;j<cols;j++)	{ //for all cols
				// Row 0 and column 0 are headers, so texts holds (rows-1)*(cols-1) cells in row
				// order. A 5x5 grid needs 16, which is the size gridTexts fills. Row 2, column 3
				// reads index 1*4+2 = 6.
				GameEngine.drawText(GameEngine.graphics,texts[(i-1)*(cols-1)+j-1], xpos+0+j*dx+((cols>=4)?((j==4)?5:8):15), ypos+1+i*dy, 0,2,2);
			}
		}
	}

	public static void syncProfile(boolean toSave, boolean fullSync)	{
		try	{
			byte[] buffer = null;
			RecordStore rs = RecordStore.openRecordStore("minfo", true);
			if (toSave == true)	{
				//saving
				GameEngine.name0Bytes = fieldValues[0].toCharArray().length<<1;
				GameEngine.name1Bytes = fieldValues[1].toCharArray().length<<1;
				GameEngine.recordBuffer = new byte[60];	//name0Bytes, name1Bytes, name0, name1, year, month, day, choice, region
				GameEngine.recordBuffer[0] = (byte)GameEngine.name0Bytes;
				GameEngine.recordBuffer[1] = (byte)GameEngine.name1Bytes;
				for (int i=0;i<GameEngine.name0Bytes>>1;i++)	{
					// Chars are stored high byte first.
					GameEngine.recordBuffer[2+(i<<1)] = (byte)((fieldValues[0].charAt(i)>>8) & 0xFF);
					GameEngine.recordBuffer[2+(i<<1)+1] = (byte)((fieldValues[0].charAt(i)) & 0xFF);
				}
				for (int i=0;i<GameEngine.name1Bytes>>1;i++)	{
					GameEngine.recordBuffer[2+(i<<1)+GameEngine.name0Bytes] = (byte)((fieldValues[1].charAt(i)>>8) & 0xFF);
					GameEngine.recordBuffer[2+(i<<1)+1+GameEngine.name0Bytes] = (byte)((fieldValues[1].charAt(i)) & 0xFF);
				}
				GameEngine.recordBuffer[2+GameEngine.name0Bytes+GameEngine.name1Bytes] = (byte) birthYearOffset;
				GameEngine.recordBuffer[2+GameEngine.name0Bytes+GameEngine.name1Bytes+1] = (byte) birthMonthIndex;
				GameEngine.recordBuffer[2+GameEngine.name0Bytes+GameEngine.name1Bytes+2] = (byte) birthDayIndex;
				GameEngine.recordBuffer[2+GameEngine.name0Bytes+GameEngine.name1Bytes+3] = (byte) lastChoice;
				GameEngine.recordBuffer[2+GameEngine.name0Bytes+GameEngine.name1Bytes+4] = (byte) regionIndex;
				// The first record added to an empty store gets id 1, which is the id that
				// setRecord and getRecord use.
				if (rs.getNumRecords() <= 0)
					rs.addRecord(GameEngine.recordBuffer, 0, 60);
				rs.setRecord(1, GameEngine.recordBuffer, 0, 60);
			}
			else	{
				// With toSave false and fullSync true, the store is only opened (created if
				// absent) and closed.
				if (fullSync == false)	{
					//loading
					GameEngine.recordBuffer = new byte[60];
					rs.getRecord(1, GameEngine.recordBuffer, 0);
					GameEngine.name0Bytes = GameEngine.recordBuffer[0];
					GameEngine.name1Bytes = GameEngine.recordBuffer[1];
					char[] charBuffer0 = new char[GameEngine.name0Bytes>>1];
					for (int i=0;i<GameEngine.name0Bytes>>1;i++)	{
						// The low byte is masked so its sign does not spill into the high byte.
						// The char cast drops the sign bits of the shifted high byte. For example
						// 0x00,0xE9 gives 0x00E9.
						charBuffer0[i] = (char) ((GameEngine.recordBuffer[2+(i<<1)]<<8) |(GameEngine.recordBuffer[2+(i<<1)+1] & 0xFF));
					}
					fieldValues[0] = new String(charBuffer0);
					char[] charBuffer1 = new char[GameEngine.name1Bytes>>1];
					for (int i=0;i<GameEngine.name1Bytes>>1;i++)	{
						charBuffer1[i] = (char) ((GameEngine.recordBuffer[2+(i<<1)+GameEngine.name0Bytes]<<8) |(GameEngine.recordBuffer[2+(i<<1)+1+GameEngine.name0Bytes] & 0xFF));
					}
					fieldValues[1] = new String(charBuffer1);
					fieldValues[2] = (1947 + GameEngine.recordBuffer[2+GameEngine.name0Bytes+GameEngine.name1Bytes])+"";
					// The month and day are stored zero-based. Here they get +1 and are padded to
					// two digits, so a stored 2 becomes "03".
					String tmp = ((int)GameEngine.recordBuffer[2+GameEngine.name0Bytes+GameEngine.name1Bytes+1] + 1)+"";
					if (tmp.length() == 1) tmp = new StringBuffer().append("0").append(tmp).toString();
					fieldValues[3] = tmp;
					String tmp2 = ((int)GameEngine.recordBuffer[2+GameEngine.name0Bytes+GameEngine.name1Bytes+2] + 1)+"";
					if (tmp2.length() == 1) tmp2 = new StringBuffer().append("0").append(tmp2).toString();
					fieldValues[4] = tmp2;
					// Stored indices are used directly as table indices. An out-of-range byte
					// throws, the catch absorbs it, and the fields stay partly loaded.
					fieldValues[6] = GameEngine.getText(genderLabels[GameEngine.recordBuffer[2+GameEngine.name0Bytes+GameEngine.name1Bytes+3]]);
					fieldValues[5] = GameEngine.getText(limitTable[GameEngine.recordBuffer[2+GameEngine.name0Bytes+GameEngine.name1Bytes+4]]);
					birthYearOffset = GameEngine.recordBuffer[2+GameEngine.name0Bytes+GameEngine.name1Bytes];
					birthMonthIndex= GameEngine.recordBuffer[2+GameEngine.name0Bytes+GameEngine.name1Bytes+1];
					birthDayIndex = GameEngine.recordBuffer[2+GameEngine.name0Bytes+GameEngine.name1Bytes+2];
					lastChoice = GameEngine.recordBuffer[2+GameEngine.name0Bytes+GameEngine.name1Bytes+3];
					regionIndex = GameEngine.recordBuffer[2+GameEngine.name0Bytes+GameEngine.name1Bytes+4];
					fieldValues[5] = GameEngine.getText(limitTable[regionIndex]);
				}
			}
			rs.closeRecordStore();
			GameEngine.recordBuffer = null;
		}
		catch (Exception ex)	{
			new StringBuffer().append(ex.toString()).append("Manager").toString();
		}
	}

	public static void evaluateHand()	{
		// If no branch below matches, pendingCount keeps its earlier value. For even slots, the
		// match count checks run last and override it.
		byte inCatSelector = rankOf(GameEngine.currentId, buildRanking(GameEngine.currentSlot));
		int inCatNumber = GameEngine.handCards[0]+1;
		if ((GameEngine.currentSlot & 1) == 1)	{
			if (inCatSelector>=6 && inCatNumber>= GameEngine.handLimits[GameEngine.currentSlot]-4)
				pendingCount = 1;
			else if (inCatSelector==1 && inCatNumber>3)
				pendingCount = 2;
			else if (inCatSelector>= GameEngine.handLimits[GameEngine.currentSlot]-6 && inCatNumber<=3)
				pendingCount = 3;
		}
		else	{
			if (inCatSelector>=6 && inCatNumber>= GameEngine.handLimits[GameEngine.currentSlot]-3)
				pendingCount = 4;
			else if (inCatSelector==1 && inCatNumber>6)
				pendingCount = 5;
			else if (inCatNumber>= GameEngine.handLimits[GameEngine.currentSlot]-3)
				pendingCount = 6;
			else if (inCatNumber>6 && inCatNumber<=10 && inCatSelector>=GameEngine.handLimits[GameEngine.currentSlot]-3)
				pendingCount = 7;
			else if (inCatNumber<=6 && inCatNumber>1 && inCatSelector>=10)	//10, 11 etc
				pendingCount = 8;
			int catCount = countMatches();
			// Card 0 counts as one more match when its number is 1.
			if (inCatNumber == 1)
				catCount++;
			if (inCatSelector>=6 && catCount==1)
				pendingCount = 9;
			else if (catCount==2)
				pendingCount = 10;
			else if (catCount>=3)
				pendingCount = 11;
		}
	}

	public static int countMatches()	{
		int ret = 0;
		for (int i=2;i<=4;i++)	{
			// -1 is odd as well (-1 & 1 == 1), so empty slots have to be excluded explicitly. Only
			// handCards[1..3] are counted here.
			if (( GameEngine.handCards[i-1] & 1)>0 && GameEngine.handCards[i-1] != -1)	{
				ret++;
			}
		}
		return ret;
	}

	public static void applyPick()	{
		minRank = -1;
		maxRank = -1;
		int r = 0;
		// actionKind is never reset here. When a random test fails, the value from the previous
		// call is kept.
		switch (pendingCount)
		{
		case 1:
			if ((r = GameEngine.randomInt(0, 9))<6)
				actionKind = 1;
			break;
		case 2:
			if ((r = GameEngine.randomInt(0, 9))<3)
				actionKind = 1;
			break;
		case 3:
			actionKind = 2;
			break;
		case 4:
			actionKind = 3;
			break;
		case 5:
			if ((r = GameEngine.randomInt(0, 9))<4)
				actionKind = 3;
			else
				actionKind = 2;
			break;
		case 6:
			if ((r = GameEngine.randomInt(0, 9))<4)
				actionKind = 2;
			break;
		case 7:
		case 8:
			if ((r = GameEngine.randomInt(0, 9))<8)
				actionKind = 2;
			break;
		case 9:
			if ((r = GameEngine.randomInt(0, 9))<8)
				actionKind = 2;
			break;
		case 10:
			if ((r = GameEngine.randomInt(0, 9))<8)
				actionKind = 2;
			break;
		case 11:
			actionKind = 2;
			break;
		}
		// rankRanges holds one (min, max) pair per pendingCount from 3 to 11, so it needs 18
		// entries. For example pendingCount 5 reads indices 4 and 5. Below 3, both ranks stay -1.
		if (pendingCount>=3)	{
			minRank = rankRanges[((pendingCount-3)<<1)];
			maxRank = rankRanges[((pendingCount-3)<<1)+1];
		}
		if (actionKind == 1)	{
			EventQueue.queueEvent(9, -1, -1, -1, -1);
			return;
		}
		else if (actionKind == 2)	{
			selectItems();
			for (int i=0; i<pickedCount;i++)	{
				EventQueue.queueEvent(10, pickedItems[i], -1, -1, -1);
			}
		}
		else if (actionKind == 3)	{
			EventQueue.queueEvent(9, -1, -1, -1, -1);
			selectItems();
			for (int i=0; i<pickedCount;i++)	{
				EventQueue.queueEvent(10, pickedItems[i], -1, -1, -1);
			}
		}
	}

	public static void selectItems()	{
		if (dataBuffer == null)	{
			dataBuffer = new byte[204];
		}
		// keep a copy of the item flags, restored once the picking is done
		System.arraycopy(GameEngine.itemFlags, 0, dataBuffer, 0, dataBuffer.length);
		rotateRows(false);
		GameEngine.fillShorts(pickedItems, (short) -1);
		pickedCount = 0;

		int innerCount = GameEngine.randomInt(1, 3);
		int tries = 0;
		for (int i=0; i<innerCount;)	{
			short candidate = (short) GameEngine.randomInt(0, 203);
			if (candidate == GameEngine.currentId)
				continue;
			if (GameEngine.isInUse(candidate) == 1) 
				continue;
			byte rank = GameEngine.rankOfItem(candidate, false);
			// Only candidates that pass the two skips above count as tries. After 1500 tries
			// picking stops, and pickedCount may end up below innerCount.
			if ((++tries) > 1500)
				break;
			// minRank is the upper bound here and maxRank the lower bound. With both at -1, only
			// rank -1 passes.
			if (rank <= minRank && rank >= maxRank) {
				boolean already = false;
				// pickedItems was filled with -1, so unused slots never match a candidate in
				// 0..203.
				for (int j=0;j<3;j++)	{
					if (pickedItems[j] == candidate)	{
						already = true;
						break;
					}
				}
				if (already == false)	{
					pickedItems[i] = candidate;
					pickedCount++;
					i++;
				}
			}
		}
		System.arraycopy(dataBuffer, 0, GameEngine.itemFlags, 0, dataBuffer.length);
		dataBuffer = null;
	}
	public static int state;
	public static int selectedIndex2;
	public static boolean statusFlag;
	public static String subtitle;
	public static int endIndex;
	public static int[] columnOffsets;
	public static int fieldX;
	public static int fieldY;
	public static int columnCount;
	public static int actionCount;
	public static int fieldStep;
	public static int stage;
	public static boolean confirmed;
	public static boolean finished;
	public static boolean editing;
	public static boolean dateFlag;
	public static boolean alertPending;
	public static int[] itemIndices;
	public static int eventIndex;
	public static int[] monthNames;
	public static int[] dayNames;
	public static int[] choiceTable;
	public static int[] bonusTable;
	public static int[] genderLabels;
	public static int[] limitTable;
	public static String[] fieldValues;
	public static int lastChoice;
	public static int chosenIndex;
	public static int regionIndex;
	public static int birthYearOffset;
	public static int birthMonthIndex;
	public static int birthDayIndex;
	public static int[] daysPerMonth;
	public static int[] confirmLabels;
	public static int dialogChoice;
	public static int[] bitmapIds;
	public static int optionChoice;
	public static int[] difficultyLabels;
	public static boolean scrollingUp;
	public static int scrollOffset;
	public static int[] gridXs;
	public static int[] gridYs;
	public static int[] gridXsAlt;
	public static int[] gridYsAlt;
	public static String[] gridTexts;
	public static String[] gridTextsAlt;
	public static int pendingCount;
	public static int actionKind;
	public static int minRank;
	public static int maxRank;
	public static int[] rankRanges;
	public static short[] pickedItems;
	public static int pickedCount;
	public static byte[] savedBuffer;
	public static byte[] dataBuffer;
}
