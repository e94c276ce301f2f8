// Node in a chain of screens; messages are passed along the chain.

public final class MessageNode extends Widget {

	/**
	 * The node below this one in the chain; pushTo with -2 links it to the former active screen,
	 * and case -116 clears it.
	 */
	public MessageNode next;

	/**
	 * Passes msg to the node after the active screen in mode 1; if there is none, clears the
	 * active screen and detaches it.
	 */
	private static void dispatchFrom(int msg) {
		GameCore core = GameCore.getInstance();
		MessageNode current = core.activeScreen;
		MessageNode nextNode = current.next;
		if (nextNode != null) {
			pushTo((byte) 1, nextNode, msg);
		} else {
			core.invalidate();
			core.activeScreen = null;
			current.setParent(null);
		}
	}

	public final boolean handleEvent(Sprite sender, int msg, int param) {
		switch (msg) {
		case -118:
			sender.setParent(null);
			return true;
		case -117:
			process();
			return true;
		case -116:
			// unlink every node from the sender up to this one
			MessageNode cur = (MessageNode) sender;
			// Walks next from sender to this node; each node passed has next cleared, and its
			// successor receives -118 with it as sender, which detaches it.
			while (cur != this) {
				MessageNode next = cur.next;
				cur.next = null;
				next.post(cur, -118, -1);
				cur = next;
			}
			return true;
		case -115:
			// -115 travels to the last node, which unlinks the chain from the active screen down
			// to itself and becomes active.
			if (next != null) {
				passToNext(sender, msg, param);
			} else {
				GameCore core = GameCore.getInstance();
				post(core.activeScreen, -116, -1);
				core.activeScreen = this;
				core.mode = 0;
				dispatchFrom(-3);
			}
			return true;
		default:
			return false;
		}
	}

	/**
	 * Mode 1 unlinks the active chain up to this node and makes this node active; mode 2 detaches
	 * next. A parentless node takes the parent of the node it replaces. Mode always ends at 0.
	 */
	private void process() {
		GameCore core = GameCore.getInstance();
		Sprite node = null;
		Widget first = null;

		int mode = core.mode;
		if (mode == 1) {
			node = core.activeScreen;
		} else {
			node = next;
		}

		if (node != null) {
			if (parent == null) {
				first = node.parent;
			}

			if (mode == 1) {
				post(node, -116, -1);
				core.activeScreen = this;
			} else if (mode == 2) {
				node.setParent(null);
			}

			if (first != null) {
				setParent(first);
			}
		}

		core.clearPressed();
		invalidate();
		core.mode = 0;
	}

	private static void pushTo(byte mode, MessageNode target, int message) {
		GameCore core = GameCore.getInstance();

		// -2 puts target in front of the chain; the mode set here is what process reads when -117
		// arrives.
		if (message == -2) {
			// new chain, prepend current as next
			target.next = core.activeScreen;
			core.activeScreen = target;
		}

		core.mode = mode;
		core.invalidate();
		target.post(core.activeScreen, -117, message);
	}

	private void passToNext(Sprite sender, int msg, int param) {
		// The node detaches itself before passing the message down.
		setParent(null);
		next.post(sender, msg, param);
	}
}
