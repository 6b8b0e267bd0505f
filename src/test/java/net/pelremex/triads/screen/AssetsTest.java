/*
 * Checks, without an OpenGL context, that the game's bundled assets under src/main/assets parse
 * and contain what the game looks up. Atlases are parsed into TextureAtlasData, and each region's
 * rectangle is checked against its decoded page image. Fonts are parsed into BitmapFontData and
 * must have every printable ASCII glyph. UI skins go through Skin's own JSON loader, after the
 * sibling atlas's region names are registered as empty TextureRegions and with fonts replaced by
 * BitmapFont objects that have no texture. Sounds and music are checked only by their header
 * bytes, and each test covers one skin or one page set.
 */
package net.pelremex.triads.screen;

import static org.junit.Assert.*;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Reads the app's assets as libGDX 0.9.9 parses them, without OpenGL: atlases as atlas data,
 * fonts as font data, UI skins through Skin's own JSON loader with the atlas regions and fonts
 * standing in for their textures.
 */
public class AssetsTest {
	/**
	 * This is a relative path, so the tests must run with the project root as the working
	 * directory.
	 */
	private static final File ASSETS = new File("src/main/assets");
	private static final String ROOT = "textures/800x480/";

	/**Parses an atlas, checks its pages and the given regions, and returns the region names.*/
	private static Set<String> atlasRegions(String path, String... required) throws IOException {
		FileHandle file = new FileHandle(new File(ASSETS, path));
		assertTrue(path, file.exists());
		// The flip flag is false, so the y axis is not flipped, and page images are looked up in
		// the atlas file's own folder.
		TextureAtlasData data = new TextureAtlasData(file, file.parent(), false);
		Set<String> names = new HashSet<String>();
		for (TextureAtlasData.Region region : data.getRegions()) {
			// A page is decoded again for each region that sits on it. ImageIO.read returns null
			// for a format it cannot read, which the next assertion reports under the page path.
			BufferedImage page = ImageIO.read(region.page.textureFile.file());
			assertNotNull(region.page.textureFile.path(), page);
			// A region must be at least 1x1 and lie wholly inside its page. On a 512-wide page, a
			// region at left 500 with width 12 passes (500+12=512), and width 13 fails.
			assertTrue(region.name, region.width >= 1 && region.height >= 1
					&& region.left + region.width <= page.getWidth() && region.top + region.height <= page.getHeight());
			names.add(region.name);
		}
		// Regions beyond the required ones are allowed, and the full name set is returned so
		// callers can check more names.
		for (String name : required) assertTrue(path + " lacks " + name, names.contains(name));
		return names;
	}

	private static void assertFont(FileHandle fnt) throws IOException {
		assertTrue(fnt.path(), fnt.exists());
		// The font is parsed without flipping. The loop covers the 95 printable ASCII characters,
		// from space (32) up to tilde (126).
		BitmapFont.BitmapFontData data = new BitmapFont.BitmapFontData(fnt, false);
		for (char c = ' '; c < 127; c++) assertNotNull(fnt.name() + " lacks '" + c + "'", data.getGlyph(c));
		// The page image named by the font must decode as an image.
		assertNotNull(ImageIO.read(new File(data.getImagePath())));
	}

	/**
	 * The subclass reaches Skin's protected getJsonLoader, which builds the JSON reader Skin
	 * itself uses, so style names and resource references resolve as they do at run time.
	 */
	static class SkinReader extends Skin {
		/**Loads a UI skin JSON as Skin(FileHandle) does, once the sibling atlas's regions are in.*/
		void read(FileHandle skinFile) throws Exception {
			Json json = getJsonLoader(skinFile);
			final Object unsafe = unsafe();
			final FileHandle dir = skinFile.parent();
			// This replaces the loader's font handling, which would load the font's texture. Each
			// font entry is still parsed and checked by assertFont, relative to the skin file's
			// folder.
			json.setSerializer(BitmapFont.class, new Json.ReadOnlySerializer<BitmapFont>() {
				@Override
				public BitmapFont read(Json json, JsonValue jsonData, @SuppressWarnings("rawtypes") Class type) {
					try {
						assertFont(dir.child(json.readValue("file", String.class, jsonData)));
						// A font object with no texture behind it: only its presence is looked at.
						return (BitmapFont) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, BitmapFont.class);
					} catch (Exception e) {
						// IO and reflection exceptions become test failures here. AssertionErrors
						// from assertFont are not Exceptions, so they pass through unwrapped.
						throw new AssertionError(e);
					}
				}
			});
			// The returned value is not kept, because the loader's Skin serializer fills this same
			// instance, whose regions must already be added.
			json.fromJson(Skin.class, skinFile);
		}

		/**
		 * The handle is returned as Object and used only through reflection, so nothing here names
		 * sun.misc.Unsafe at compile time. setAccessible is needed because theUnsafe is a private
		 * static field.
		 */
		private static Object unsafe() throws Exception {
			Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
			f.setAccessible(true);
			return f.get(null);
		}
	}

	/**
	 * Checks the atlas that shares the JSON's name for the four regions every UI skin needs, plus
	 * any extras. It then loads the skin against those regions and checks the named styles for
	 * fonts and drawables.
	 */
	private static SkinReader readUISkin(String jsonPath, String... extraRegions) throws Exception {
		FileHandle skinFile = new FileHandle(new File(ASSETS, jsonPath));
		// Every ".json" in the path is replaced, so circuit_1_ui.json becomes circuit_1_ui.atlas.
		String atlasPath = jsonPath.replace(".json", ".atlas");
		Set<String> regions = atlasRegions(atlasPath, "logo", "you_won_logo", "you_lost_logo", "menu_bg_tiled");
		for (String name : extraRegions) assertTrue(atlasPath + " lacks " + name, regions.contains(name));
		SkinReader skin = new SkinReader();
		// Empty regions are enough here, because the JSON only needs a TextureRegion registered
		// under each name it refers to.
		for (String name : regions) skin.add(name, new TextureRegion(), TextureRegion.class);
		skin.read(skinFile);

		// Skin.get throws when a style name is absent, so these loops fail on a missing style as
		// well as on a null font.
		for (String name : new String[] {"default", "dialog", "label_box"})
			assertNotNull(skin.get(name, Window.WindowStyle.class).titleFont);
		for (String name : new String[] {"default", "page-header", "user-profile-screen-stat-label"})
			assertNotNull(skin.get(name, Label.LabelStyle.class).font);
		for (String name : new String[] {"default", "confirm", "cancel", "listItemButton"}) {
			TextButton.TextButtonStyle style = skin.get(name, TextButton.TextButtonStyle.class);
			assertNotNull(style.font);
			// Putting the four state drawables in a set lets a single contains(null) check catch
			// any missing state, while states may share one drawable.
			Set<Drawable> states = new HashSet<Drawable>();
			for (Drawable d : new Drawable[] {style.up, style.down, style.checked, style.disabled}) states.add(d);
			assertFalse(name + " states", states.contains(null));
		}
		CheckBox.CheckBoxStyle check = skin.get(CheckBox.CheckBoxStyle.class);
		// On and off must be different drawables so that the box shows its state.
		assertTrue(check.font != null && check.checkboxOn != null && check.checkboxOff != null && check.checkboxOn != check.checkboxOff);
		Slider.SliderStyle slider = skin.get("default-horizontal", Slider.SliderStyle.class);
		assertTrue(slider.background != null && slider.knob != null);
		SelectBox.SelectBoxStyle select = skin.get(SelectBox.SelectBoxStyle.class);
		assertTrue(select.font != null && select.fontColor != null && select.background != null);
		assertNotNull(select.scrollStyle.background);
		assertTrue(select.listStyle.font != null && select.listStyle.selection != null);
		// Only the presence of the default ScrollPaneStyle is checked, and get throws when it is
		// missing.
		skin.get(ScrollPane.ScrollPaneStyle.class);
		TextField.TextFieldStyle field = skin.get(TextField.TextFieldStyle.class);
		assertTrue(field.font != null && field.fontColor != null);
		// The tiled menu background is a plain region, never a drawable of the JSON's.
		assertFalse(skin.has("menu_bg_tiled", Drawable.class));
		return skin;
	}

	private static void assertSound(String path) throws IOException {
		// The offsets assume the canonical WAVE layout, with the fmt chunk right after the 12-byte
		// RIFF header. That puts the audio format at byte 20 and bits per sample at byte 34, both
		// read as little-endian shorts.
		ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(ASSETS, path).toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(path, "RIFF", new String(wav.array(), 0, 4, "US-ASCII"));
		assertEquals(path, "WAVE", new String(wav.array(), 8, 4, "US-ASCII"));
		assertEquals(path + " is PCM", 1, wav.getShort(20));
		assertEquals(path + " is 16-bit", 16, wav.getShort(34));
	}

	private static void assertMusic(String path) throws IOException {
		byte[] mp3 = Files.readAllBytes(new File(ASSETS, path).toPath());
		// The file must open with an MPEG frame sync of eleven set bits: all of byte 0 and the top
		// three bits of byte 1 (mask 0xe0). A file that starts with anything else, such as a tag,
		// fails.
		assertTrue(path + " has no MPEG frame", (mp3[0] & 0xff) == 0xff && (mp3[1] & 0xe0) == 0xe0);
	}

	@Test
	public void circuitSkinLoadedAtBoot() throws Exception {
		String dir = ROOT + "skins/circuit_1/";
		readUISkin(dir + "circuit_1_ui.json");
		// The circuit board atlas must hold the board pieces, the tile regions and the LED regions
		// for each colour.
		atlasRegions(dir + "circuit_1_board.atlas", "background", "board_left", "board_right", "tile-blank",
				"tile-overlay-solid-offwhite", "tile-overlay-white-fuzz", "led-red-0-0", "led-red-1-1",
				"led-blue-0-0", "led-blue-1-1", "led-green-0-0", "led-green-1-1");
		for (String s : new String[] {"single_click", "single_click_lower", "kachunk_1", "kachunk_2"})
			assertSound("sounds/circuit_1/" + s + ".wav");
		for (String m : new String[] {"killing_time", "dub_eastern"}) assertMusic("music/circuit_1/" + m + ".mp3");
	}

	@Test
	public void woodSkinLoadedWhenChosen() throws Exception {
		String dir = ROOT + "skins/wood_1/";
		// Here the tile regions must be in the wood UI atlas itself, whereas circuit_1 keeps them
		// in its board atlas.
		readUISkin(dir + "ui_skin.json", "tile-blank", "tile-overlay-solid-offwhite", "tile-overlay-white-fuzz");
		// The board atlas uses a .pack extension, and TextureAtlasData parses it the same way as
		// the other atlases.
		atlasRegions(dir + "wood_1.pack", "tileslot-brown", "light-wood-triangle", "dark-wood-triangle",
				"sidecolor_red_horiz", "sidecolor_blue_horiz", "sidecolor_green_horiz");
		// This font is checked directly, separately from any fonts the skin JSON names.
		assertFont(new FileHandle(new File(ASSETS, dir + "white_typewriter.fnt")));
	}

	@Test
	public void tutorialPages() throws Exception {
		atlasRegions(ROOT + "tutorial.atlas", "page1", "page2", "page3");
	}
}
