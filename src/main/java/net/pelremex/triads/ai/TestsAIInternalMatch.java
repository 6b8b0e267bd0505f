package net.pelremex.triads.ai;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;

import junit.framework.TestCase;

import net.pelremex.gameframe.utils.BlockOrNotRunner;
import net.pelremex.triads.net.Parsers;
import net.pelremex.triads.net.tests.TestJsonSupplier;
import net.pelremex.triads.protocols.MatchInfo;
import net.pelremex.triads.tests.TestStumpApplication;

public class TestsAIInternalMatch extends TestCase {

	protected void setUp() throws Exception {
		super.setUp();
		// AIInternalMatch and AIThinkingThread log through Gdx.app, so a stub application has to
		// be installed before each test.
		Gdx.app = new TestStumpApplication();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testRegisterGameMove() {
		fail("Not yet implemented");
	}

	public void testOnGameMoveRegistered() {
		fail("Not yet implemented");
	}

	public void testBuildMatch() {
		// The constructor is called before Parsers.matchParser is read.
		new Parsers();
		JsonReader reader = new JsonReader();
		MatchInfo info = Parsers.matchParser.decodeMatchInfo(reader.parse(TestJsonSupplier.getMatchInfo()));
		
		assertNotNull(info);
		
		// Both postRunnable overloads do nothing, so runnables passed by the AI players are never
		// run in this test.
		AIInternalMatch.buildMatch(info, new BlockOrNotRunner() {
			@Override
			public void postRunnable(Runnable runnable) {}
			@Override
			public void postRunnable(Runnable runnable, String reason) {}
		});
	}

	public void testMakeHypotheticalMove() {
		fail("Not yet implemented");
	}

	public void testRevertHypotheticalMove() {
		fail("Not yet implemented");
	}

}
