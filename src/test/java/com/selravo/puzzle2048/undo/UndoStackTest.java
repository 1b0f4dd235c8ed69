/*
 * Plain JUnit tests cover UndoStack and State and their text forms. A state's text is
 * width;height;score;cells, where each cell is followed by '-' and the cells fill data[0] first,
 * then data[1]. For example, 2;2;3;1-0-2-3- gives rows {1, 0} and {2, 3}. A stack of three that
 * takes four pushes drops the oldest state. Malformed text is refused, and a State keeps its
 * fields when given bad text.
 */
package com.selravo.puzzle2048.undo;

import static org.junit.Assert.*;

import org.junit.Test;

/** The undo stack and its states, and their text form that saves a game. */
public class UndoStackTest {

	private static State state(int score) {
		State state = new State();
		state.fromJson("2;2;" + score + ";1-0-2-3-");
		return state;
	}

	private static UndoStack fullAfterARollOver() {
		UndoStack stack = new UndoStack(3);
		// The fourth push, with score 4, drops the state with score 1.
		for (int score = 1; score <= 4; score++)
			stack.push(state(score));
		return stack;
	}

	@Test
	public void aFullStackDropsItsOldestAndPopsTheNewestFirst() {
		UndoStack stack = fullAfterARollOver();
		assertEquals(3, stack.nbUndo());
		for (int score = 4; score >= 2; score--)
			assertEquals(score, stack.pop().score);
		assertNull(stack.pop());
		assertTrue(stack.isEmpty());
	}

	@Test
	public void theTextFormBringsEveryStateBack() {
		UndoStack stack = fullAfterARollOver();
		UndoStack back = new UndoStack();
		assertTrue(back.fromJson(stack.toJson()));
		// Writing the parsed stack again gives the same text, so the round trip loses nothing.
		assertEquals(stack.toJson(), back.toJson());
		assertEquals(3, back.nbUndo());
		back.pop();
		State state = back.pop();
		assertEquals(3, state.score);
		assertArrayEquals(new int[] { 1, 0 }, state.getData()[0]);
		assertArrayEquals(new int[] { 2, 3 }, state.getData()[1]);
		assertEquals("2;2;3;1-0-2-3-", state.toJson());

		// A stack's empty text form is valid input, and parsing it empties the stack.
		assertTrue("an empty stack", back.fromJson(new UndoStack(3).toJson()));
		assertTrue(back.isEmpty());
	}

	@Test
	public void malformedTextsAreRefused() {
		UndoStack stack = new UndoStack();
		assertFalse(stack.fromJson(null));
		assertFalse("wrong part count", stack.fromJson("3#0"));
		assertFalse("bad number", stack.fromJson("x#0#2;2;1;1-0-2-3-"));

		State state = state(5);
		// Three parts where four are due leave the state as it was, and the score stays 5.
		state.fromJson("2;2;9");
		assertEquals("wrong part count", 5, state.score);
		state.fromJson("2;2;x;1-0-2-3-");
		assertEquals("bad number", 5, state.score);
	}
}
