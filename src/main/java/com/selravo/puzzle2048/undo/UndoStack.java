/*
 * Keeps a bounded stack of game States for undo in a fixed-size array, where index points at the
 * newest entry and -1 means empty. When the array is full, push shifts every entry down one slot
 * and drops the oldest, so only the last size states survive. toJson writes size#index# and then
 * the live states joined with '|'. fromJson rebuilds the array from that text and uses
 * State.fromJson for each entry.
 */
package com.selravo.puzzle2048.undo;

import java.io.Serializable;

/**
 * Implements an Undo Stack
 */
public class UndoStack implements Serializable {
	private static final long serialVersionUID = -1987226329517780942L;
	/**
	 * Current index into the states array
	 */
	private int index = -1;
	/**
	 * Usable size of the stack
	 */
	public int size;
	/**
	 * Undo states
	 */
	private State[] states;

	/**
	 * Empty Constructor do nothing (for serialization)
	 */
	public UndoStack() {

	}

	/**
	 * Constructor of the stack
	 * 
	 * @param size
	 *            Size of the stack
	 */
	public UndoStack(int size) {
		this.size = size;
		index = -1;
		states = new State[size];
	}

	/**
	 * Is the stack empty ?
	 * 
	 * @return true if index is -1
	 */
	public boolean isEmpty() {
		return index == -1;
	}

	/**
	 * Number of undo actions available. Equal to index + 1
	 * 
	 * @return The max nb of undo actions available
	 */
	public int nbUndo() {
		return index + 1;
	}

	/**
	 * Clear all
	 */
	public void clear() {
		index = -1;
		for (int i = 0; i < size && i < states.length; i++) {
			states[i] = null;
		}
	}

	/**
	 * Serialize json
	 * 
	 * @return Undo stack json serialized
	 */
	public String toJson() {
		StringBuilder stringBuilder = new StringBuilder();
		// Example: size 3 holding two states gives "3#1#s0|s1|". The '|' test uses the array
		// length, and the trailing empty part is dropped by split in fromJson.
		stringBuilder.append(size).append("#").append(index).append("#");
		int i = 0;
		for (State state : states) {
			if (i > index)
				break;

			stringBuilder.append(state.toJson());
			if (i < states.length - 1)
				stringBuilder.append("|");

			i++;
		}
		return stringBuilder.toString();
	}

	/**
	 * Deserialize json
	 * 
	 * @param json
	 *            Json serialized now and to deserialize
	 * @return true if ok
	 */
	public boolean fromJson(String json) {
		if (json == null || "".equals(json))
			return false;

		String[] tab = json.split("#", -1);
		if (tab.length != 3)
			return false;

		try {
			size = Integer.valueOf(tab[0]);
			index = Integer.valueOf(tab[1]);
			states = new State[size];

			if (index >= 0) {
				int i = 0;
				// '|' is a regex metacharacter, so it is escaped; entries beyond index are not
				// loaded.
				for (String st : tab[2].split("\\|")) {
					if (i <= index) {
						State state = new State();
						state.fromJson(st);
						states[i] = state;
					}
					i++;
				}
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Pop a state
	 * 
	 * @return Last inserted state if any
	 */
	public State pop() {
		State state = null;
		if (index >= 0) {
			// The popped slot is not cleared; the next push overwrites it.
			state = states[index];
			index--;
		}
		return state;
	}

	/**
	 * Add a state
	 * 
	 * @param state
	 *            to push
	 */
	public void push(State state) {
		if (state == null)
			return;

		if (index < size - 1) {
			index++;
			states[index] = state;
		} else {
			// must roll inc. index
			for (int i = 1; i < size; i++)
				states[i - 1] = states[i];

			// Example: size 3 holding a,b,c and pushing d; the loop above leaves b,c in the first
			// slots, then d goes last with index 2.
			index = size - 1;
			states[index] = state;
		}
	}
}
