/*
 * Runs a menu screen and an options screen as static, per-frame state machines that share one
 * `state` value. processState draws and handles the main menu in state 8192 and each sub-screen in
 * states 8193 to 8199. processSubMenu handles the options screen in state 16384, including a
 * two-step confirmation dialog. The static fields carry the selection index, dialog flags and
 * chart buffers from one frame to the next, and resetForCommand moves between screens.
 * initArmyVectors fills the chart buffers before state 8193 draws them, and setMenuVisible reloads
 * every stored data set when the dialog confirms.
 */
import javax.microedition.lcdui.Image;

public class AppState extends GameCanvas
{

    /**
     * Screen selector: processState acts on 8192 to 8199 and processSubMenu on 16384; any other
     * value makes both fall through to their default branch.
     */
    public static int state;
    /**
     * Highlighted row or page, shared by every screen, so each screen keeps it in the range it
     * passes to moveSelection (7 menu rows, 3 pages, 4 sections, 5 option rows).
     */
    public static int id3;
    public static int counter;
    public static int frameCount;
    public static int offsetX;
    public static int offsetY;

    // Textos
    public static String header = null;
    public static String contextButton = null;

    /**
     * Only entry 6 is read in this class, as the touch-list top for the main menu (125 - 3 = 122).
     */
    public static final int list_height[] =
    {
        130, 110, 110, 160, 135, 150, 125, 125, 125, 125
    };
    public static boolean dataLoaded;
    public static boolean menu_active;
    public static final int list_y[] =
    {
        543, 538, 533, 528, 523, 518
    };
    public static Image backgroundImage;
    public static String statusText = "";
    public static int labelIds[] =
    {
        307, 308, 309, 310
    };
    public static int extraLabelId = 318;
    public static int lastLabelId = 319;
    public static int selectedMode;
    public static int stepCounter;
    public static boolean waitingForServer;
    public static boolean dialogVisible;
    public static boolean waitingForConnection;
    public static int id13 = 1;
    public static boolean matchViewActive = false;
    /**
     * Identity table from 0 to 11.
     */
    public static byte menuIndex_subMenu[] =
    {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11
    };
    public static int menuItems_scouting[] =
    {
        351, 352, 353, 35
    };
    /**
     * Set on entering state 8196: entry i is true when section i has something to show, and
     * navigation there only ever lands on a true entry.
     */
    public static boolean menuItems_scouting_active[] =
    {
        false, false, false, false
    };
    /**
     * True when no section is active on entering state 8196; that screen then shows a fixed
     * message and ignores left and right input.
     */
    public static boolean id11;
    /**
     * First active section index, or -1 when none is active; stepping right past section 3 wraps
     * to it.
     */
    public static int id17;
    /**
     * Wrap target for stepping left below section 0; the loop that sets it leaves 3.
     */
    public static int id12;
    public static int deltaX = 0;
    /**
     * Load mode per section for GameCanvas.loadSection, indexed by id3; section 1 is passed 3
     * instead of its table entry.
     */
    public static int sectionModes[] =
    {
        1, 15, 0, 2
    };
    public static int menuItems[] =
    {
        1, 1, 1, 1, 1, 1, 1
    };
    /**
     * Chart buffers of 96 bytes each, allocated once when the chart screen opens and cleared to
     * null when it is left. id2 holds the secondary values and id1 the primary ones.
     */
    public static byte id2[];
    public static byte id1[];
    /**
     * Chart scale values written by initArmyVectors: id6 for the secondary chart and id5 for the
     * primary chart.
     */
    public static int id6;
    public static int id5;
    /**
     * Dialog stage on the options screen: 0 shows the confirmation, any other value shows the
     * follow-up message.
     */
    public static int id14;
    /**
     * Text ids for the four cup-order choices, indexed by GameCanvas.cupOrder, which the stepper
     * keeps in 0..3.
     */
    public static int ic_cup_order[] =
    {
        544, 545, 546, 547
    };
    public static int musicState;
    /**
     * Option index from before this frame's touch handling, used to tell whether a touch changed
     * it.
     */
    public static int id7;
    public static boolean overlayActive;
    public static int id;

    /**
     * Called once per frame. It draws the current screen, reads keys and touches, and may call
     * resetForCommand to switch screens; most changes take effect from the next frame.
     */
    public static void processState()
    {
        // O painel comum não é desenhado na tela das seções
        if ( state != 8196 )
        {
            showPanel(0, false);
        }

        switch (state)
        {

        case 8192:
        {

            // Desenhando a lista do menu completa
            drawMenuItemsAll(113, 7, createMenuItems(menuItems), 16);

            // Colocando icone central
            GameCanvas.graphics.drawImage(backgroundImage, -6, 540, 20);

            //Trocando o texto de cima
            showMessage(GameCanvas.getText(454 + id3));

            // Atualizando direção item menu
            id3 = GameCanvas.moveSelection(1, 16, id3, 7, true);
            // A touch only moves the highlight; an item is activated only when it is touched and
            // released, or when key code 8448 is pressed.
            GameCanvas.touchedItem = GameCanvas.touchList(12, list_height[6] - 3, 336, 48, 48, 7, true);
            if (GameCanvas.touchedItem >= 0 && id3 != GameCanvas.touchedItem)
            {
                id3 = GameCanvas.touchedItem;
            }

            // Escolher qual função chamar
            if (!GameCanvas.isKeyPressed(8448) && (GameCanvas.touchedItem < 0 || !GameCanvas.touchReleased))
            {
                if (GameCanvas.isKeyPressed(GameCanvas.backKey))
                {
                    // Back from the main menu leaves through drawAndSendOptionsData, and the
                    // centre image is then reloaded from the resource path held in text 1162. A
                    // failed load is only printed, so the previous image stays in place.
                    drawAndSendOptionsData();
                    try
                    {
                        backgroundImage = Image.createImage(GameCanvas.getText(1162));
                    }
                    catch (Exception ex1)
                    {
                        ex1.printStackTrace();
                    }
                }
            }
            else
            {
                // id3 is still the row chosen this frame, so the switch below opens the screen for
                // that row.
                setCursor(menuItems, id3);
                switch (id3)
                {
                case 0:
                    resetForCommand(8193);
                    // Buffers are reused while non-null. Leaving state 8193 with back nulls them,
                    // so each visit allocates fresh ones.
                    if (id1 == null)
                    {
                        id1 = new byte[96];
                        id2 = new byte[96];
                    }
                    // Both calls must run before state 8193 draws, because they set the scale
                    // values id5 and id6 that drawChart reads.
                    initArmyVectors(id1, GameCanvas.primaryValues, false);
                    initArmyVectors(id2, GameCanvas.secondaryValues, true);
                    break;

                case 1:
                    setData(GameCanvas.progressData, 1, 0);
                    resetForCommand(8194);
                    break;

                case 2:
                    resetForCommand(8195);
                    // The third section is given the season as year 2008 + seasonIndex plus a
                    // second value of seasonIndex + 7; for example, seasonIndex 2 gives 2010 and
                    // 9.
                    setData(GameCanvas.thirdSectionData, GameCanvas.seasonIndex + 2008,
                            GameCanvas.seasonIndex + 7);
                    break;

                case 3:
                {
                    resetForCommand(8196);
                    GameCanvas.resetArray(GameCanvas.sparklePhase, 0);
                    id11 = true;
                    menuItems_scouting_active[0] = false;
                    id17 = -1;
                    // Sections 0, 1 and 3 are active when any entry is 0. Section 2 is active when
                    // any entry is 1, unless bit 0 of gameFlags is set.
                    for (int i = 0; i < GameCanvas.firstSectionData.length; i++)
                    {
                        if (GameCanvas.firstSectionData[i] != 0)
                        {
                            continue;
                        }
                        menuItems_scouting_active[0] = true;
                        break;
                    }

                    menuItems_scouting_active[1] = false;
                    for (int i = 0; i < GameCanvas.secondSectionData.length; i++)
                    {
                        if (GameCanvas.secondSectionData[i] != 0)
                        {
                            continue;
                        }
                        menuItems_scouting_active[1] = true;
                        break;
                    }

                    menuItems_scouting_active[3] = false;
                    for (int i = 0; i < GameCanvas.fourthSectionData.length; i++)
                    {
                        if (GameCanvas.fourthSectionData[i] != 0)
                        {
                            continue;
                        }
                        menuItems_scouting_active[3] = true;
                        break;
                    }

                    menuItems_scouting_active[2] = false;
                    for (int i = 0; i < GameCanvas.thirdSectionData.length; i++)
                    {
                        if (GameCanvas.thirdSectionData[i] != 1)
                        {
                            continue;
                        }
                        menuItems_scouting_active[2] = true;
                        break;
                    }

                    if ((GameCanvas.gameFlags & 1) == 1)
                    {
                        menuItems_scouting_active[2] = false;
                    }
                    // Picks the first active section as the start page and as the forward wrap
                    // target. If none is active, id11 stays true and id3 keeps its value.
                    for (int i = 0; i < 4; i++)
                    {
                        if (!menuItems_scouting_active[i])
                        {
                            continue;
                        }
                        id11 = false;
                        id17 = i;
                        id3 = i;
                        break;
                    }

                    // Termina com o índice da última seção
                    for (int i = 0; i < 4; i++)
                    {
                        id12 = i;
                    }

                    break;
                }

                case 4:
                    resetForCommand(8197);
                    break;

                case 5:
                    resetForCommand(8198);
                    break;

                case 6:
                    manageSectionBackup(0);
                    resetForCommand(8199);
                    break;

                default:
                    break;
                }
                clearSlot(menuItems, id);
            }
            break;
        }
        case 8193:
        {
            menu_active = true;
            // The page body is redrawn only when a repaint is requested, while the page counter,
            // title bar and input below run every frame.
            if (GameCanvas.repaintNeeded)
            {
                if (id3 == 0)
                {
                    drawPage(1, 1, 0);
                }
                else if (id3 == 1)
                {
                    GameCanvas.drawString(GameCanvas.graphics, GameCanvas.getText(540), 190, 70, 0, 18, 1);
                    // Page 1 charts the secondary values with scale id6, and page 2 charts the
                    // primary values with scale id5; the pairs match how processState filled them.
                    setData(id2, 1, 0);
                    setLabelOrigin(47, 33);
                    drawChart(id2, 20, false, id6, 1);
                    showMessage(GameCanvas.getText(541));
                    GameCanvas.drawString(GameCanvas.graphics, GameCanvas.getText(315), 325, 371, 1, 1, 0);
                }
                else
                {
                    GameCanvas.drawString(GameCanvas.graphics, GameCanvas.getText(542), 185, 70, 0, 18, 1);
                    setData(id1, 1, 0);
                    setLabelOrigin(47, 33);
                    drawChart(id1, 20, false, id5, 0);
                    showMessage(GameCanvas.getText(543));
                    GameCanvas.drawString(GameCanvas.graphics, GameCanvas.getText(315), 325, 371, 1, 1, 0);
                }
            }
            GameCanvas.drawString(GameCanvas.graphics, (id3 + 1) + "/3", 316, 120, 1, 1, 0);
            GameCanvas.drawTitleBar(180, 65, 108, 1);
            id3 = GameCanvas.moveSelection(64, 4, id3, 3, true);
            id3 = GameCanvas.touchPageArrows(55, 300, 65, id3, 3, true);
            if (GameCanvas.isKeyPressed(GameCanvas.backKey))
            {
                resetForCommand(8192);
                id1 = null;
                id2 = null;
            }
            // A debug-only key: key code 2048 sets the balance to 320000 when debugEnabled is
            // true.
            if (GameCanvas.isKeyPressed(2048) && GameCanvas.debugEnabled)
            {
                GameCanvas.balance = 320000;
            }
            break;
        }
        case 8194:
        {
            menu_active = true;
            // Maps the step to two page ids: step 0 gives (1, 3), step 1 gives (0, 0), and step 2
            // gives (0, 2).
            int firstPage = stepCounter == 0 ? 1 : 0;
            int secondPage = stepCounter == 1 ? 0 : stepCounter != 0 ? 2 : 3;
            drawPage(firstPage, secondPage, 0);
            GameCanvas.drawTitleBar(180, 65, 108, 1);
            GameCanvas.drawString(GameCanvas.graphics, (stepCounter + 1) + "/" + (3), 316, 120, 1, 1, 0);
            stepCounter = GameCanvas.moveSelection(64, 4, stepCounter, 3, true);
            stepCounter = GameCanvas.touchStepper(16 + 44, 345 - 60, 61, stepCounter, 3, true);
            if (GameCanvas.isKeyPressed(GameCanvas.backKey))
            {
                resetForCommand(8192);
            }
            break;
        }
        case 8195:
            if (GameCanvas.repaintNeeded)
            {
                drawHistory();
            }
            if (GameCanvas.isKeyPressed(GameCanvas.backKey))
            {
                resetForCommand(8192);
            }
            break;

        case 8196:
        {
            drawMenuPanel(-1, true, 0, true, true, true, true);
            drawColoredPanel(520, 98, 1, 1);

            // Imagem central em todos subitens
            GameCanvas.graphics.drawImage(backgroundImage, -6, 540, 16 | 4);
            String label;
            if (id11)
            {
                label = GameCanvas.getText(1198);
                showMessage(GameCanvas.getText(1198));
            }
            else
            {
                switch (id3)
                {
                case 0:
                    label = GameCanvas.getText(1041);
                    break;

                case 1:
                    label = GameCanvas.getText(275);
                    break;

                case 2:
                    label = GameCanvas.getText(1040);
                    break;

                case 3:
                    label = GameCanvas.getText(1043);
                    break;

                default:
                    label = GameCanvas.getText(1040);
                    break;
                }
                // The section is loaded every frame while it is shown, with mode 3 for section 1
                // and sectionModes[id3] for the others.
                GameCanvas.loadSection(id3, id3 == 1 ? 3 : sectionModes[id3]);
                int active = 0;
                for (int i = 0; i < 4; i++)
                {
                    if (menuItems_scouting_active[i])
                    {
                        active++;
                    }
                }

                // Left and right arrows are drawn only when there is more than one active section
                // to move between.
                if (active > 1)
                {
                    drawPairedArrows(93 + 84, 125 + 25, 100);
                }
            }
            GameCanvas.drawString(GameCanvas.graphics, label, 180, 70, 0, 2, 1);
            // An idle sparkle restarts when GameCanvas.random(0, 15) returns 0; it then records
            // its start time and resets its phase.
            for (int i = 0; i < GameCanvas.sparkleActive.length; i++)
            {
                if (!GameCanvas.sparkleActive[i] && GameCanvas.random(0, 15) == 0)
                {
                    GameCanvas.sparkleActive[i] = true;
                    GameCanvas.sparkleStart[i] = GameCanvas.currentTime;
                    GameCanvas.sparklePhase[i] = 0;
                }
            }

            if (GameCanvas.isKeyPressed(GameCanvas.backKey))
            {
                matchViewActive = false;
                resetForCommand(8192);
            }

            if (!id11)
            {
                // Key code 64, or a released touch on the box at x 97, steps back. Key code 4, or
                // a released touch on the box at x 197, steps forward.
                if (!GameCanvas.isKeyPressed(64) && (!GameCanvas.isTouched(97, 120, 60, 60) || !GameCanvas.touchReleased))
                {
                    if (GameCanvas.isKeyPressed(4) || GameCanvas.isTouched(197, 120, 60, 60) && GameCanvas.touchReleased)
                    {
                        // These do-while loops skip inactive sections. They end because id11 being
                        // false means at least one entry is active. Example with sections 0 and 2
                        // active: forward from 2 goes to 3, which is past the end of the cycle,
                        // wraps to id17 = 0 and stops there.
                        do
                        {
                            id3++;
                            if (id3 <= 3)
                            {
                                continue;
                            }
                            id3 = id17;
                        }
                        while (!menuItems_scouting_active[(id3)]);
                    }
                }
                else
                {
                    // Below 0 the index wraps to id12 (3) and keeps moving down until it reaches
                    // an active section.
                    do
                    {
                        id3--;
                        if (id3 < 0)
                        {
                            id3 = id12;
                        }
                    }
                    while (!menuItems_scouting_active[(id3)]);
                }
            }
            if (menuItems_scouting_active[(id3)])
            {
                byte data[];
                switch (id3)
                {
                case 0:
                    data = GameCanvas.firstSectionData;
                    break;

                case 1:
                    data = GameCanvas.secondSectionData;
                    break;

                case 2:
                    data = GameCanvas.thirdSectionData;
                    break;

                case 3:
                    data = GameCanvas.fourthSectionData;
                    break;

                default:
                    data = GameCanvas.thirdSectionData;
                    break;
                }
                // statusText is cleared before drawCupResults, so nothing left over from another
                // section carries into this one.
                statusText = "";
                drawCupResults(data, 67, 530, id3);
            }

            break;
        }

        case 8197:
            drawItemList(true);
            if (GameCanvas.isKeyPressed(GameCanvas.backKey))
            {
                resetForCommand(8192);
            }
            break;

        case 8198:
            // State 8198 runs as long as updateMenuState returns true; a false return goes back to
            // the main menu.
            if (!updateMenuState())
            {
                resetForCommand(8192);
            }
            break;

        case 8199:
            // The header and button texts are set again every frame before updateSelectionState,
            // which can then read them.
            header = GameCanvas.getText(548);
            contextButton = GameCanvas.getText(215);
            if (!updateSelectionState())
            {
                resetForCommand(8192);
            }
            break;

        default:
            break;
        }
    }

    /**
     * Scales each value to a bar row from 19 down to 1, writing -1 where the value is -1. vetor
     * must not be empty, and vetor_inicio must be at least as long. The largest value must be
     * positive so that the divisor is not zero. Example with max 100: the divisor is 25600 / 19 =
     * 1347, and 50 maps to 19 - 12800 / 1347 = 19 - 9 = 10.
     */
    public static void initArmyVectors(byte vetor_inicio[], int vetor[], boolean flag)
    {
        int max_valor = vetor[0];
        for (int i = 0; i < vetor.length; i++)
        {
            if (max_valor < vetor[i])
            {
                max_valor = vetor[i];
            }
        }

        if (flag)
        {
            // For the secondary chart the scale is max * 256 / 20; for max 100 that gives 1280.
            id6 = (max_valor << 8) / 20;
        }
        else
        {
            // For the primary chart the scale is max / 20 + 1; for max 100 that gives 6.
            id5 = (max_valor / 20 + 1) * 10 / 10;
        }
        int size_coeficiente = (max_valor << 8) / 19;
        for (int i = 0; i < vetor.length; i++)
        {
            if (vetor[i] == -1)
            {
                vetor_inicio[i] = -1;
            }
            else
            {
                vetor_inicio[i] = (byte) (19 - (vetor[i] << 8) / size_coeficiente);
                // The largest value comes out as row 0 (25600 / 1347 = 19), so it is raised to 1
                // and every drawn value gets at least one row.
                if (vetor_inicio[i] == 0)
                {
                    vetor_inicio[i] = 1;
                }
            }
        }

    }

    /**
     * Leaves the menu: it switches to command 134, prepares the game and the current team, starts
     * round roundCounter % 8, and then starts a type 32 transition to nextScreen.
     */
    public static void drawAndSendOptionsData()
    {
        resetForCommand(134);
        GameCanvas.prepareGame(GameCanvas.gameFlags, true, false);
        GameCanvas.prepareTeam(GameCanvas.currentTeam, GameCanvas.gameFlags, false, false);
        GameCanvas.startGame(GameCanvas.roundCounter % 8, false, GameCanvas.currentTeam, 0, -1);
        GameCanvas.setTransition(32, GameCanvas.nextScreen);
    }

    /**
     * Runs the options screen for one frame. Rows 0 and 1 open the confirmation dialog, row 2
     * toggles sound, row 3 picks one of three options, and row 4 picks the cup order.
     */
    public static void processSubMenu()
    {
        showPanel(0, false);
        switch (state)
        {
        case 16384:
        {
            // The help line shows text 426 for rows 0 and 1 and text 427 for the other rows.
            showMessage(GameCanvas.getText(426 + (id3 < 2 ? 0 : 1)));
            final int posY_initial = 155;
            final int label_size = 50;
            drawLabelBar(GameCanvas.getText(1347), 41, posY_initial, id3 == 0);
            drawLabelBar(GameCanvas.getText(549), 41, posY_initial + label_size, id3 == 1);
            drawSelector(GameCanvas.getText(550), GameCanvas.soundEnabled ? GameCanvas.getText(36) : GameCanvas.getText(37), 41, posY_initial + label_size * 2, 260, id3 == 2, false, id3 == 2);
            // Rows are drawn out of index order: row 4 sits at y 355 and row 3 at y 305, which
            // matches the touch zones used below.
            drawSelector(GameCanvas.getText(551), GameCanvas.getText(ic_cup_order[GameCanvas.cupOrder]), 41, posY_initial + label_size * 4, 260, id3 == 4, false, id3 == 4);
            drawSelector(GameCanvas.getText(552) + " ", GameCanvas.getText(GameCanvas.optionLabels[GameCanvas.optionIndex]), 41, posY_initial + label_size * 3, 260, id3 == 3, false, id3 == 3);

            if (dialogVisible)
            {
                if (id14 == 0)
                {
                    drawMessage(GameCanvas.getText(557), 3, 2, true);
                    // While the dialog is open, only the dialog buttons take input, and id13
                    // tracks the highlighted button.
                    GameCanvas.touchedItem = GameCanvas.touchDialogButtons(114, 80, 206, 80, GameCanvas.dialogButtonY, 40);
                    if (GameCanvas.touchedItem >= 0 && GameCanvas.touchedItem != id13)
                    {
                        id13 = GameCanvas.touchedItem;
                    }
                    // With no key code 256 and no released touch on a button, this frame ends with
                    // the dialog still open.
                    if (!GameCanvas.isKeyPressed(256) && (GameCanvas.touchedItem < 0 || !GameCanvas.touchReleased))
                    {
                        break;
                    }
                    if (id13 == 0)
                    {
                        // Confirming from row 0 moves to stage 1 and returns, so the follow-up
                        // message appears from the next frame.
                        if (id3 == 0)
                        {
                            id14 = 1;
                            return;
                        }
                        if (id3 == 1)
                        {
                            // Confirming from row 1 reloads all data with flag false, marks the
                            // screen as waiting for the server, and switches to command 134.
                            setMenuVisible(false);
                            waitingForServer = true;
                            resetForCommand(136);
                        }
                        break;
                    }
                    dialogVisible = false;
                    break;
                }
                // Stage 1 runs only once: it shows text 1291, reloads with flag true, closes the
                // dialog, and hands over to the waiting-for-connection message below.
                drawMessage(GameCanvas.getText(1291), 1, 99, true);
                setMenuVisible(true);
                waitingForConnection = true;
                dialogVisible = false;
                break;
            }
            overlayActive = false;
            if (waitingForConnection)
            {
                drawMessage(GameCanvas.getText(1292), 1, 1, true);
                // Key code 256, or a released touch on the button at x 153, clears the wait and
                // returns id14 to 0. Until then, every frame returns here.
                if (GameCanvas.isKeyPressed(256) || GameCanvas.isTouched(153, GameCanvas.dialogButtonY, 80, 40) && GameCanvas.touchReleased)
                {
                    if (id14 != 0)
                    {
                        id14 = 0;
                        waitingForConnection = false;
                    }
                }
                return;
            }
            GameCanvas.touchedItem = GameCanvas.touchList(41, 155 - 10, 285, 50, 50, 5, true);
            if (GameCanvas.touchedItem >= 0 && id3 != GameCanvas.touchedItem)
            {
                id3 = GameCanvas.touchedItem;
            }
            id3 = GameCanvas.moveSelection(1, 16, id3, 5, true);
            if (id3 == 4)
            {
                // The cup order changes with the arrow keys or the stepper, which keeps it inside
                // the four entries of ic_cup_order.
                GameCanvas.cupOrder = (byte) GameCanvas.moveSelection(64, 4, GameCanvas.cupOrder, 4, true);
                GameCanvas.cupOrder = (byte) GameCanvas.touchStepper((260 - (deltaX >> 1)) - 12, 260 + (deltaX >> 1) + 5, 355, GameCanvas.cupOrder, 4, true);
            }
            else if (id3 == 3)
            {
                id7 = GameCanvas.optionIndex;
                int value = GameCanvas.optionIndex;
                // A touch on the left or right box moves one step and wraps around the three
                // options. Only when no touch changed the value do the arrow keys get to move it.
                if (GameCanvas.isTouched((260 - (deltaX >> 1)) - 12, 305, 60, 60) && GameCanvas.touchReleased)
                {
                    value--;
                    value = GameCanvas.wrap(value, 3);
                    GameCanvas.repaintNeeded = true;
                }
                else if (GameCanvas.isTouched(260 + (deltaX >> 1), 305, 110, 60) && GameCanvas.touchReleased)
                {
                    value++;
                    value = GameCanvas.wrap(value, 3);
                    GameCanvas.repaintNeeded = true;
                }
                if (id7 != value)
                {
                    GameCanvas.setOptionIndex(value);
                }
                else
                {
                    GameCanvas.setOptionIndex(GameCanvas.moveSelection(64, 4, GameCanvas.optionIndex, 3, true));
                }
            }
            else if (id3 == 2)
            {
                if (GameCanvas.isKeyPressed(68) || GameCanvas.isTouched((260 - (deltaX >> 1) - 12) - 20, 251, 60, 60) && GameCanvas.touchReleased || GameCanvas.isTouched(260 + (deltaX >> 1) + 20, 251, 60, 60) && GameCanvas.touchReleased)
                {
                    GameCanvas.soundEnabled = !GameCanvas.soundEnabled;
                    // musicState becomes 0 when sound is on and 3 when it is off. A media
                    // exception is ignored, so the flag stays toggled even if playback did not
                    // change.
                    musicState = GameCanvas.soundEnabled ? 0 : 3;
                    try
                    {
                        if (GameCanvas.soundEnabled)
                        {
                            GameCanvas.playMusic(3);
                        }
                        else if (GameCanvas.players[GameCanvas.currentTrack].getState() == 400)
                        {
                            GameCanvas.stopMusic();
                        }
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
            // Only rows 0 and 1 react to activation. Row 0 opens the dialog with button 0
            // highlighted, and row 1 opens it with button 1 highlighted.
            if (GameCanvas.isKeyPressed(256) || GameCanvas.touchedItem == 0 && GameCanvas.touchReleased || GameCanvas.touchedItem == 1 && GameCanvas.touchReleased)
            {
                switch (id3)
                {
                default:
                    break;

                case 0:
                    id13 = 0;
                    dialogVisible = true;
                    break;

                case 1:
                    id13 = 1;
                    dialogVisible = true;
                    break;
                }
            }
            else if (GameCanvas.isKeyPressed(GameCanvas.backKey))
            {
                resetForCommand(134);
            }
            break;
        }

        default:
            break;
        }
    }

    /**
     * Passes the same flag to every reload step in a fixed order. With false, dataLoaded is
     * cleared before the reloads. After them, the menu defaults are loaded and configData is
     * applied through Army.GameSettings.
     */
    public static void setMenuVisible(boolean flag)
    {
        if (!flag)
        {
            dataLoaded = false;
        }
        syncDatabase(flag);
        GameCanvas.reloadNotes(flag);
        reloadMediaInfo(flag);
        GameCanvas.reloadMedia(flag);
        GameCanvas.reloadMidletInfo(flag);
        GameCanvas.reloadNoteStore(flag);
        loadRecord(false, flag);
        GameCanvas.reloadDatabases(flag);
        GameCanvas.reloadGameRecords(flag);
        GameCanvas.reloadRecordStore(flag);
        GameCanvas.reloadMidletData(flag);
        reloadRecordData(flag);
        GameCanvas.reloadVectorData(flag);
        if (!flag)
        {
            loadMenuDefaults();
            Army.GameSettings.apply(GameCanvas.configData);
        }
    }

}
