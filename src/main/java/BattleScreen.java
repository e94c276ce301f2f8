/**
 * A menu-driven battle screen that runs one sub-screen action at a time beside a scrolling grid, a
 * portrait panel and a sliding cursor view. handleCommand maps a command id to a phase value and a
 * start method. startAction builds the new Screen, and the screen it replaces waits in
 * pendingAction until event 1 releases it. onChanged then sees the new action ready with no
 * pending one and calls prepareTurn to set it up and attach it. update sends ticks to the base
 * menu or to currentAction depending on phase. build and layout queue enter and leave animations
 * on the inherited timeline, and release frees every owned object.
 */
public final class BattleScreen extends AnimatedSprite {

	/**
	 * Built from menuList in init. release sets it to null, which is why pause and resume check it
	 * first.
	 */
	public ScrollPanel gridModel;
	public CellGrid portrait;
	public Widget panel;
	/**
	 * Twelve dials read in init from consecutive slots 4 to 15 of resource 1638450's data.
	 */
	public Dial[] tiles = null;
	public Widget portraitFrame;
	public AnimationController commandMenu;
	/**
	 * The newest sub-screen from startAction. It may still be loading while the spinner is active.
	 */
	public Screen currentAction;
	/**
	 * The screen that currentAction replaced. It is kept alive until releaseActive frees it, and
	 * while it is set, onChanged will not prepare the new action.
	 */
	public Screen pendingAction;
	public TempoController cursorView;
	/**
	 * A rectangle carried between turns. A Y2 above zero marks it as holding a size; setting Y2 to
	 * zero clears it.
	 */
	public short[] savedRect = RectUtil.newRect();
	/**
	 * 0 and 8 make handleCommand ignore action commands. In update, 2, 3, 4 and 6 tick
	 * currentAction instead of the base menu.
	 */
	public int phase = 0;
	public ProgressDialog hud2;


	/**
	 * Creates cursorView, which init, build, layout and release all dereference.
	 */
	public final void onEnter() {
		super.onEnter();
		this.cursorView = new TempoController((byte)1);
		this.cursorView.bindData();
	}

	/**
	 * Both conditions must hold before prepareTurn runs: the new action reports ready, and the
	 * screen it replaced has already been released through event 1.
	 */
	public final void onChanged(int time, int delta) {
		super.onChanged(time, delta);
		if(pendingAction == null && currentAction != null && this.currentAction.isReady()) {
			spinner.setActive(false);
			this.prepareTurn();
		}

	}

	/**
	 * Frees the older screen first. After a switch, the first event 1 drops the replaced action,
	 * and only a later one drops the active action.
	 */
	private void releaseActive() {
		if(pendingAction == null) {
			this.currentAction.release();
			this.currentAction = null;
		} else {
			pendingAction.release();
			pendingAction = null;
		}

	}

	public final void onExit() {
		super.onExit();
		this.hud2.show();
	}

	public final void hide() {
		super.hide();
		this.gridModel.refresh();
		this.hud2.layout();
		this.hud2.hide();
		this.gridModel.cursor.setVisible(false);
	}

	/**
	 * Enter animation. gridA holds three meshes per visible item at indexes i, i + count and i + 2
	 * * count, and each runs from 400 to 600, followed by the cursor mesh.
	 */
	public final void build() {
		super.build();

		BlockGrid[] gridA = this.gridModel.buildMeshes();
		BlockGrid gridB = this.gridModel.buildCursor(false);
		int count = this.gridModel.visibleCount;

		for (int i = 0;i< count;i++) {
			timeline.add(gridA[i], 400, 600);
			timeline.add(gridA[i + count], 400, 600);
			timeline.add(gridA[i + count * 2], 400, 600);
		}
		timeline.add(gridB, 400, 600);

		this.hud2.addPanels(0, timeline);
		int[] layout = new int[4];

		// cursorView rises from off-screen y = 320 to targetY over 0 to 400, passing a point a
		// quarter of its height below the target at 175.
		BlockGrid panel = new BlockGrid();
		short[] drawOps = Tween.create((short) 3, (byte) 2, (byte) 0, (byte) 4);
		panel.attachTo(this.cursorView);
		Tween.setEasing((byte) 1, drawOps);
		panel.cells = drawOps;

		panel.attachAt(4);
		timeline.add(panel, 0, 400);

		short cursorWidth = this.cursorView.width;
		short cursorHeight = this.cursorView.height;
		// Free vertical space below the menu plus its 12 margin, less the view height, 22 and
		// another 12. Example: menu 200, view 40 gives 320 - 212 - 40 - 34 = 34, so targetY = 212
		// + 17 = 229 and the keyframes are y 320, 239 and 229. With no space left, the view sits
		// flush at 320 - height.
		int colAdvance = (320 - (menuList.height + 12) - cursorView.height - 22) - 12;
		int targetY;
		if (colAdvance > 0) {
			targetY = menuList.height + 12 + colAdvance / 2;
		} else {
			targetY = 320 - cursorHeight;
		}
		// Centres the cursor view together with the hud width inside the 240-wide screen.
		layout[0] = (240 - cursorWidth - this.hud2.width) / 2;
		layout[1] = 320;
		layout[2] = cursorWidth;
		layout[3] = cursorHeight;
		Tween.setKeyframe(0, (short) 0, layout, drawOps);
		layout[1] = targetY + cursorHeight/4;
		Tween.setKeyframe(1, (short) 175, layout, drawOps);
		layout[1] = targetY;
		Tween.setKeyframe(2, (short) 400, layout, drawOps);

		panel = new BlockGrid();
		panel.attachTo(this.portrait);
		drawOps = Tween.create((short) 3, (byte) 2, (byte) 0, (byte) 4);
		Tween.setEasing((byte) 1, drawOps);
		panel.cells = drawOps;
		panel.attachAt(4);
		timeline.add(panel, 600, 750);

		// The portrait slides in from the left during 600 to 750. With width 80 its x goes -80,
		// -20, 0 at keyframes 0, 25 and 150.
		layout[0] =  - this.portrait.width;
		layout[1] = 0;
		layout[2] = this.portrait.width;
		layout[3] = this.portrait.height;
		Tween.setKeyframe(0, (short) 0, layout, drawOps);
		layout[0] =  - (this.portrait.width/4);
		Tween.setKeyframe(1, (short) 25, layout, drawOps);
		layout[0] = 0;
		Tween.setKeyframe(2, (short) 150, layout, drawOps);
	}

	/**
	 * Leave animation, the reverse of build. The base receives delay plus 550 (150 + 400), the
	 * span these tweens take.
	 */
	public final void layout(int delay) {
		super.layout(delay + 150 + 400);

		this.hud2.addLabels(0, timeline);
		BlockGrid[] gridA = gridModel.buildMeshesFlipped();
		BlockGrid gridB = gridModel.buildCursor(true);
		int count = this.gridModel.visibleCount;

		for (int i = 0;i< count;i++) {
			timeline.add(gridA[i], 150, 550);
			timeline.add(gridA[i + count], 150, 550);
			timeline.add(gridA[i + count * 2], 150, 550);
		}
		timeline.add(gridB, 150, 350);

		int[] layout = new int[4];

		BlockGrid panel = new BlockGrid();
		short[] drawOps = Tween.create((short) 3, (byte) 2, (byte) 0, (byte) 4);
		panel.attachTo(this.cursorView);
		Tween.setEasing((byte) 1, drawOps);
		panel.cells = drawOps;

		panel.attachAt(4);
		timeline.add(panel, 0, 400);

		short cursorWidth = cursorView.width;
		short cursorHeight = cursorView.height;
		// The same quantity as build's colAdvance (320 - h - 12 - ch - 22 - 12), so the view
		// leaves from exactly where it landed.
		int colAdvance = 320 - menuList.height - cursorView.height - 22 - 24;
		int startY;
		if (colAdvance > 0) {
			startY = menuList.height + 12 + (colAdvance) / 2;
		} else {
			startY = 320 - cursorHeight;
		}
		layout[0] = (240 - cursorWidth - hud2.width) / 2;
		layout[1] = startY;
		layout[2] = cursorWidth;
		layout[3] = cursorHeight;
		Tween.setKeyframe(0, (short) 0, layout, drawOps);
		layout[1] = 320 - cursorHeight / 4;
		Tween.setKeyframe(1, (short) 175, layout, drawOps);
		layout[1] = 320;
		Tween.setKeyframe(2, (short) 400, layout, drawOps);

		panel = new BlockGrid();
		panel.attachTo(portrait);
		drawOps = Tween.create((short) 3, (byte) 2, (byte) 0, (byte) 4);
		Tween.setEasing((byte) 1, drawOps);
		panel.cells = drawOps;
		panel.attachAt(4);
		// The portrait leaves first, over 0 to 150, moving x from 0 through -width / 4 to -width.
		timeline.add(panel, 0, 150);

		layout[0] = 0;
		layout[1] = 0;
		layout[2] = this.portrait.width;
		layout[3] = this.portrait.height;
		Tween.setKeyframe(0, (short) 0, layout, drawOps);
		layout[0] =  - (this.portrait.width / 4);
		Tween.setKeyframe(1, (short) 25, layout, drawOps);
		layout[0] =  - this.portrait.width;
		Tween.setKeyframe(2, (short) 150, layout, drawOps);
	}

	/**
	 * With a pending action still held, only focus moves to this screen. Phases 2, 3, 4 and 6 hand
	 * the tick to currentAction and disable the grid; all other phases run the base menu and
	 * enable it.
	 */
	public final void update() {
		selectedIndex = menuList.selectedIndex;
		if(pendingAction != null) {
			GameApp.getApp().moveFocus(this);
		} else if(this.phase != 2 && this.phase != 3 && this.phase != 6 && this.phase != 4) {
			super.update();
			this.setActive(true);
		} else {
			this.currentAction.tick();
			this.setActive(false);
		}
	}

	public final void restart() {
		super.restart();
		this.hud2.hide();
		this.gridModel.reset();
	}

	/**
	 * Pausing also requires layout animation 2 to be stopped. canDisable uses the same rule.
	 */
	public final boolean canPause() {
		return !super.canPause()?false:!GameApp.getApp().getLayout().isRunning((byte)2);
	}

	public final void activate() {
		// Phase 1 lets handleCommand dispatch action commands again.
		this.phase = 1;
		primaryBar.setCommand(0, -10);
	}

	public final void resetPhase() {
		// Phase 0 makes handleCommand skip its action switch until activate runs.
		this.phase = 0;
		primaryBar.setCommand(7, 0);
	}

	public final void stopAll() {
		GameApp.getApp().getTimer().cancel(3);
		GameApp.getApp().getTimer().cancel(2);
		GameApp.getApp().getTimer().cancel(4);
	}

	private void setActive(boolean active) {
		this.gridModel.setEnabled(active);
	}

	/**
	 * Always reports the command as handled, after finishing the action and resetting both command
	 * bars.
	 */
	private boolean endTurn() {
		this.currentAction.finish();
		secondaryBar.setCommand(1, -12);
		primaryBar.setCommand(0, -10);
		return true;
	}

	/**
	 * Command 0 is allowed only while the app timer runs. Every other command defers to the base.
	 */
	public final boolean canAct(int command) {
		return command == 0?GameApp.getApp().getTimer().isRunning():super.canAct(command);
	}

	private boolean startAttack() {
		return this.requestAction((byte) 0);
	}

	private boolean startDefend() {
		return this.requestAction((byte) 1);
	}

	/**
	 * Menu index 11 goes through command 35 instead of action 3. That sets phase 5 and enters
	 * startMagic.
	 */
	private boolean startItem() {
		boolean started;
		if(menuList.selectedIndex == 11) {
			started = this.handleCommand(35);
		} else {
			started = this.requestAction((byte) 3);
		}

		return started;
	}

	/**
	 * Index 11 sets level 14 and issues command 37, which becomes a retreat with phase 8. Any
	 * other index reads the level from currentAction, which must then be a MagicScreen, and issues
	 * command 36, which enters startEscape with phase 6.
	 */
	private boolean startMagic() {
		int level = menuList.selectedIndex;
		PlayerState progress = GameApp.getApp().getProgress();
		progress.lastLevel = level;
		if(level == 11) {
			progress.level = 14;
		} else {
			progress.level = ((MagicScreen)this.currentAction).getLevel();
		}

		boolean started;
		if(level == 11) {
			started = this.handleCommand(37);
		} else {
			started = this.handleCommand(36);
		}

		return started;
	}

	/**
	 * Stores the menu index in progress.timer, which init reads back as the starting selection.
	 * Command 8 goes straight to the base, bypassing this class's phase switch.
	 */
	private boolean startRetreat() {
		int level = menuList.selectedIndex;
		PlayerState progress = GameApp.getApp().getProgress();
		this.currentAction.finish();
		if(progress.flagged) {
			progress.markDone();
		}

		progress.timer = level;
		return super.handleCommand(8);
	}

	public final boolean canDisable() {
		return !super.canDisable()?false:!GameApp.getApp().getLayout().isRunning((byte)2);
	}

	/**
	 * Exit also waits until cursorView has loaded.
	 */
	public final boolean canExit() {
		return !super.canExit()?false:this.cursorView.isLoaded();
	}

	public final void pause() {
		if(this.gridModel != null) {
			this.setActive(false);
			this.gridModel.hide();
		}

		super.pause();
	}

	/**
	 * Showing the grid may shift focus, so the screen that was on top beforehand is refocused
	 * afterwards.
	 */
	public final void resume() {
		if(this.gridModel != null) {
			Sprite previous = GameApp.getApp().topScreen;
			this.setActive(true);
			this.gridModel.show();
			GameApp.getApp().moveFocus(previous);
		}

		super.resume();
	}

	/**
	 * resetTurn leaves phase 0, so no action command is accepted until activate. The starting
	 * selection comes from progress.timer.
	 */
	public final void init() {
		super.init();
		this.resetTurn();
		PlayerState progress = GameApp.getApp().getProgress();
		progress.flagged = false;
		progress.phase = 1;
		progress.level = 0;
		int level = progress.timer;
		progress.lastLevel = level;
		selectedIndex = level;
		this.gridModel = new ScrollPanel(false);
		LayoutUtil.layoutItems(menuList, selectedIndex);
		this.gridModel.setup(menuList);
		this.gridModel.cursor.setVisible(false);
		TaskProgress tasks = TaskProgress.getInstance();

		for(int i = 0; i < menuList.getCount(); i++) {
			if(tasks.isUnlocked(i)) {
				// Unlocked items get command 33.
				menuList.getEntry(i).id = 33;
			}
		}

		Reader screenData = ResourceCache.getData(resourceId);
		this.portrait = new CellGrid(0, 0, EntityLookup.lookupTimer(2064447, 4), false);
		this.portrait.setLayout(EntityLookup.readLabel(screenData, 3));
		this.portrait.attach(root);
		// The panel sits at the right edge and is centred on the menu. Example: portrait 80x60 and
		// menu height 200 give x 150 and y 12 + 70 = 82.
		int panelX = 230 - this.portrait.width;
		int panelY = 12 + (menuList.height - this.portrait.height) / 2;
		// The portrait starts one width to the left inside the panel, hidden until build slides it
		// to 0.
		this.portrait.setAnchorX(-this.portrait.width);
		this.portrait.setAnchorY(0);
		this.panel = new Widget(root);
		this.panel.sizeToContent = true;
		this.panel.moveTo((short)panelX, (short)panelY);
		this.panel.setSize(this.portrait.width, this.portrait.height);
		this.portrait.setParent(this.panel);
		this.cursorView.attach(root, menuList);
		// cursorView starts at y 320, matching the first keyframe in build.
		this.cursorView.moveTo((short)0, (short)320);
		root.insertAfter(menuList, this.cursorView);
		Reader tileData = ResourceCache.getData(1638450);
		this.portraitFrame = EntityLookup.readChild(screenData, 5);
		this.portraitFrame.setVisible(false);
		this.portraitFrame.setParent(this.cursorView);
		this.commandMenu = new AnimationController(this);
		this.commandMenu.bind(this.portraitFrame, screenData, 6);
		this.cursorView.indicator = this.commandMenu;
		this.tiles = new Dial[12];
		int slot = 4;

		for(int i = 0; i < 12; i++) {
			this.tiles[i] = EntityLookup.readSlot(tileData, slot++);
		}

		this.hud2 = new ProgressDialog(root);
	}

	public final int getWidth() {
		int size = 2;
		int count = this.gridModel.visibleCount;
		// Three entries per visible item plus four. With count 5 that is 2 + 19 + 7 = 28 before
		// the base size. getHeight uses the same formula.
		size = size + (count * 3 + 3 + 1);
		return size + 7 + super.getWidth();
	}

	public final int getHeight() {
		int size = 2;
		int count = this.gridModel.visibleCount;
		size = size + (count * 3 + 3 + 1);
		size = size + 7;
		return size + super.getHeight();
	}

	public final int getMarginLeft() {
		// The base value applies only when it exceeds 1013. getMarginTop does the same with 550.
		return MathHelper.maxInt(1013, super.getMarginLeft());
	}

	public final int getMarginTop() {
		return MathHelper.maxInt(550, super.getMarginTop());
	}

	/**
	 * Several cases set phase before calling their start method, because that method may re-enter
	 * handleCommand and overwrite phase again (34 to 35 to 37, for example). Case 4 holds phase 7
	 * while endTurn runs, then returns to 1. Retreat ends in phase 8, which blocks further
	 * actions. Commands the switch does not handle go to the base.
	 */
	public final boolean handleCommand(int command) {
		boolean handled = false;
		if(this.phase != 0 && this.phase != 8) {
			switch(command) {
				case 4:
					this.phase = 7;
					handled = this.endTurn();
					this.phase = 1;
					break;
				case 31:
				case 37:
					handled = this.startRetreat();
					this.phase = 8;
					break;
				case 32:
					this.phase = 2;
					handled = this.startAttack();
					break;
				case 33:
					handled = this.startDefend();
					this.phase = 3;
					break;
				case 34:
					this.phase = 4;
					handled = this.startItem();
					break;
				case 35:
					this.phase = 5;
					handled = this.startMagic();
					break;
				case 36:
					this.phase = 6;
					handled = this.startEscape();
					break;
				default:
					break;
			}
		}

		if(!handled && !super.handleCommand(command)) {
			return false;
		} else {
			return true;
		}
	}

	private boolean startEscape() {
		boolean started = true;
		PlayerState progress = GameApp.getApp().getProgress();
		// When the player can advance, action 2 starts and flagged is set; startRetreat later
		// marks the variant's intro done for flagged. Otherwise escape becomes a retreat.
		if(progress.canAdvance()) {
			this.requestAction((byte)2);
			progress.flagged = true;
		} else {
			started = this.handleCommand(37);
		}

		return started;
	}

	/**
	 * At most one old screen is held. A screen already pending is released at once, and the
	 * current one takes its place. The new screen is built from the menu index and prepared, then
	 * the spinner runs until onChanged sees it ready. Always returns true.
	 */
	private boolean startAction(byte kind) {
		if(this.currentAction != null) {
			this.currentAction.finish();
			if(this.pendingAction != null) {
				this.pendingAction.release();
			}
			this.pendingAction = this.currentAction;
		}

		this.currentAction = Screen.createLevelIndexed(kind, this, menuList.selectedIndex, primaryBar, secondaryBar);
		this.currentAction.prepare();
		spinner.setActive(true);
		return true;
	}

	/**
	 * The action is set up, refreshed and attached before instantiate, which reads fitToMenu and
	 * the size set for phase 4.
	 */
	private void prepareTurn() {
		this.currentAction.onSetup();
		this.currentAction.refresh();
		this.currentAction.attach(root);
		if(this.phase == 4) {
			selectedIndex = menuList.selectedIndex;
			// A positive Y2 in savedRect means a saved rect exists. It is applied, and fitToMenu
			// is cleared so that instantiate keeps that size instead of fitting the panel to the
			// menu; with no saved rect the panel is fitted.
			boolean hasSavedRect = RectUtil.getY2(this.savedRect) > 0;
			if(hasSavedRect) {
				this.currentAction.resize(this.savedRect);
			}

			this.currentAction.fitToMenu = !hasSavedRect;
		}

		this.currentAction.instantiate();
		// After a phase 3 instantiate, a rect taller than MagicScreen's default is saved for the
		// next phase 4 turn. A shorter one is forced back to the default and the saved rect is
		// cleared. Example: default Y2 100 and current 120 saves the rect; current 80 resizes to
		// 100 and sets saved Y2 to 0. Equal heights leave savedRect unchanged.
		if(this.phase == 3) {
			short[] current = RectUtil.copyRect(this.currentAction.getFaderBounds());
			short[] defaults = RectUtil.copyRect(MagicScreen.getDefaultBounds());
			if(RectUtil.getY2(current) != RectUtil.getY2(defaults)) {
				if(RectUtil.getY2(current) > RectUtil.getY2(defaults)) {
					RectUtil.copyRectInto(current, this.savedRect);
				} else {
					this.currentAction.resize(defaults);
					RectUtil.setY2(0, this.savedRect);
				}
			}
		}

	}

	public BattleScreen(int typeId, int resourceId) {
		super(typeId, resourceId);
	}

	private void resetTurn() {
		this.phase = 0;
		primaryBar.setCommand(7, 0);
		secondaryBar.setCommand(1, -12);
	}

	/**
	 * Event 1 is consumed here and frees the older of the two action screens.
	 */
	public final boolean handleEvent(Sprite source, int event, int arg) {
		boolean handled = false;
		if(event == 1) {
			this.releaseActive();
			handled = true;
		}

		if(!handled && !super.handleEvent(source, event, arg)) {
			return false;
		} else {
			return true;
		}
	}

	private boolean requestAction(byte kind) {
		return this.startAction(kind);
	}

	/**
	 * Timers stop first, then each owned object is released and set to null. The null checks let
	 * release run after a partial init or a second call.
	 */
	public final void release() {
		this.stopAll();
		this.tiles = null;
		if(this.gridModel != null) {
			this.gridModel.release();
			this.gridModel = null;
		}

		if(this.hud2 != null) {
			this.hud2.release();
			this.hud2 = null;
		}

		if(this.currentAction != null) {
			this.currentAction.release();
			this.currentAction = null;
		}

		if(this.pendingAction != null) {
			this.pendingAction.release();
			this.pendingAction = null;
		}

		if(this.portrait != null) {
			this.portrait.clearLayout();
			this.portrait.setParent((Widget)null);
			this.portrait = null;
		}

		if(this.portraitFrame != null) {
			this.portraitFrame.setParent((Widget)null);
			this.portraitFrame = null;
		}

		if(this.cursorView != null) {
			this.cursorView.dispose();
			this.cursorView = null;
		}

		if(this.commandMenu != null) {
			this.commandMenu.release();
			this.commandMenu = null;
		}

		if(this.hud2 != null) {
			this.hud2.release();
			this.hud2 = null;
		}

		if(this.panel != null) {
			this.panel.setParent((Widget)null);
			this.panel = null;
		}

		super.release();
	}
}
