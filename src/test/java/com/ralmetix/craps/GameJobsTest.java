/*
 * Drives the real application end to end: one window starts before all tests, and the tests run in
 * name order t1 to t7 against it, each starting from the table, balance and chips the previous one
 * left. Pointer drags go through a java.awt Robot at screen points converted from world positions,
 * while dice results are fed straight to GameAppState.handleValue, and scene reads are queued onto
 * the render thread through onRender. RecordingPlatform captures the balance, zero-balance and
 * rolling-tip calls the game makes, and the sleeps give chips and dice time to settle between
 * steps.
 */
package com.ralmetix.craps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jme3.collision.CollisionResults;
import com.jme3.math.Ray;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.Spatial.CullHint;
import com.jme3.system.AppSettings;
import com.jme3.system.lwjgl.LwjglWindow;
import com.ralmetix.craps.command.UpdateFreeChipsCommand;
import com.ralmetix.craps.command.UpdateTotalCommand;
import com.ralmetix.craps.controls.RemovingChipControl;
import com.ralmetix.craps.data.BalanceItem;
import com.ralmetix.craps.platform.SimplePlatformSupport;
import com.ralmetix.craps.states.CommandsAppState;
import com.ralmetix.craps.states.GameAppState;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.lwjgl.glfw.GLFW;

/**
 * Plays the jobs of the game in one running window, in order, with the pointer moved by a Robot.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {

    private static final RecordingPlatform platform = new RecordingPlatform();
    private static CrapsApplication app;
    private static Robot robot;

    @BeforeClass
    public static void startGame() throws Exception {
        app = new CrapsApplication(platform);
        AppSettings settings = new AppSettings(true);
        settings.setFrameRate(60);
        app.setSettings(settings);
        app.setShowSettings(false);
        app.start();
        robot = new Robot();
        // An empty task on the render queue returns only once the application loop runs, so the
        // tests wait for initialization.
        onRender(() -> true);
        // The chips fall onto their stacks.
        Thread.sleep(3000);
    }

    @AfterClass
    public static void stopGame() {
        // Waits for the context to close, so destroy, which saves the balance, has run before the
        // class ends.
        app.stop(true);
    }

    @Test
    public void t1GameStartsWithChipsForLoadedBalance() throws Exception {
        // The loaded 100 arrives through updateBalance, the only place that sets these fields,
        // with nothing at stake.
        assertEquals(100, platform.total);
        assertEquals(0, platform.at);
        List<String> materials = onRender(() -> {
            List<String> names = new ArrayList<>();
            for (Spatial chip : chips()) {
                names.add(((Geometry) ((Node) chip).getChild("chip")).getMaterial().getAssetName());
            }
            return names;
        });
        // Fifteen chips split 5, 9 and 1 by material, the same counts WalletTest expects for 100:
        // five 1s, nine 5s and one 50.
        assertEquals(15, materials.size());
        assertEquals(5, materials.stream().filter("Materials/chip1.j3m"::equals).count());
        assertEquals(9, materials.stream().filter("Materials/chip2.j3m"::equals).count());
        assertEquals(1, materials.stream().filter("Materials/chip3.j3m"::equals).count());
    }

    @Test
    public void t2ChipBecomesWagerOnOpenAreaAndNotOnClosedOne() throws Exception {
        // On the come-out the come area takes no wager, so the chip must return to its stack off
        // the board (x < -3) with nothing at stake.
        Spatial closed = reachableChip(false);
        drag(closed.getWorldTranslation(), area("come"));
        assertEquals(0, platform.at);
        assertTrue(onRender(() -> !isWager(closed) && closed.getWorldTranslation().x < -3));

        // The pass line is open on the come-out, so a fresh chip there puts an amount at stake and
        // shows its onBet disc.
        drag(reachableChip(false).getWorldTranslation(), area("passLine"));
        assertTrue(platform.at > 0);
        assertTrue(onRender(() -> chips().stream().anyMatch(GameJobsTest::isWager)));
    }

    @Test
    public void t3WagerSinceLastRollIsTakenBackAndLockedAfterRoll() throws Exception {
        // The pass wager from t2 was placed since the last roll, so dragging it to bare board
        // takes it back.
        Spatial chip = reachableChip(true);
        drag(chip.getWorldTranslation(), emptyBoard());
        assertEquals(0, platform.at);
        assertTrue(onRender(() -> !isWager(chip) && chip.getWorldTranslation().x < -3));

        drag(reachableChip(false).getWorldTranslation(), area("passLine"));
        int at = platform.at;
        // 2 and 2 sets the point at 4; after this roll the wager is locked, and the drag leaves
        // both the chip and the amount at stake in place.
        roll(2, 2);
        Spatial locked = reachableChip(true);
        drag(locked.getWorldTranslation(), emptyBoard());
        assertEquals(at, platform.at);
        assertTrue(onRender(() -> isWager(locked)));
        // Seven-out: the table is back to the come-out with no wager.
        roll(3, 4);
    }

    @Test
    public void t4WonWagerPaysChipAndLostChipLeavesWallet() throws Exception {
        // t3 ended with a seven-out, so this is a come-out pass bet.
        drag(reachableChip(false).getWorldTranslation(), area("passLine"));
        int total = platform.total;
        int stake = platform.at;
        int chips = onRender(() -> chips().size());
        // 11 on the come-out wins the pass line: the total rises by the stake, nothing stays at
        // stake and one more chip joins the wallet.
        roll(5, 6);
        assertEquals(total + stake, platform.total);
        assertEquals(0, platform.at);
        assertEquals(chips + 1, (int) onRender(() -> chips().size()));

        drag(reachableChip(false).getWorldTranslation(), area("passLine"));
        Spatial lost = reachableChip(true);
        total = platform.total;
        stake = platform.at;
        // 2 is craps on the come-out, so the total drops by the stake and the lost chip is
        // eventually detached from the scene.
        roll(1, 1);
        assertEquals(total - stake, platform.total);
        waitFor(() -> lost.getParent() == null);
    }

    @Test
    public void t5ZeroBalanceReachesPlatformOnceAndHostCommandsChangeChips() throws Exception {
        // The host's total is added to the chips in hand; this one rounds the balance up to fifties.
        int topUp = 50 - platform.total % 50;
        app.getStateManager().getState(CommandsAppState.class).addCommand(new UpdateTotalCommand(topUp));
        BalanceItem fifties = new BalanceItem(50);
        // initialize is given the topped-up balance, so the item counts one 50 chip per fifty, for
        // example 3 for 150.
        fifties.initialize(platform.total + topUp);
        app.getStateManager().getState(CommandsAppState.class).addCommand(
                new UpdateFreeChipsCommand(new BalanceItem[] {fifties}));
        // Polls on the render thread until the wallet shows exactly one chip per fifty.
        waitFor(() -> onRenderQuietly(() -> chips().size() == fifties.getCount()));
        // The old chips burn and the new ones fall onto their stack.
        Thread.sleep(2000);

        for (int i = 0; i < fifties.getCount(); i++) {
            // Every chip goes on the pass line, so the whole balance is at stake.
            drag(reachableChip(false).getWorldTranslation(), area("passLine"));
        }
        // 3 is craps: all pass wagers lose and the balance drops to 0.
        roll(1, 2);
        waitFor(() -> platform.zeroBalances == 1);
        // The extra wait checks that reaching zero is reported once and not again on later frames.
        Thread.sleep(500);
        assertEquals(1, platform.zeroBalances);
        assertEquals(0, platform.total);

        // A new total from the host restores 100 and its 15 chips without a second zero-balance
        // call.
        app.getStateManager().getState(CommandsAppState.class).addCommand(new UpdateTotalCommand(100));
        waitFor(() -> platform.total == 100 && onRenderQuietly(() -> chips().size() == 15));
        assertEquals(1, platform.zeroBalances);
    }

    @Test
    public void t6ComeWagerTravelsToItsBoxNumber() throws Exception {
        // 6 sets the point, which opens the come area.
        roll(3, 3);
        drag(reachableChip(false).getWorldTranslation(), area("come"));
        assertTrue(platform.at > 0);
        // 8 is the come wager's number, so the chip travels to the 8 box, which this test expects
        // around x 2.4, z -1.3, within one chip radius, compared on the table plane with y zeroed.
        roll(4, 4);
        Thread.sleep(1500);
        Vector3f chip = reachableChip(true).getWorldTranslation().clone().setY(0);
        assertTrue(chip.toString(), chip.distance(new Vector3f(2.4f, 0, -1.3f)) < 0.45f);
    }

    @Test
    public void t7ThrownDiceReportOneRoll() throws Exception {
        // Baselines, so only this throw's calls are counted.
        int shown = platform.rollingTips;
        int hidden = platform.rollingTipsHidden;
        Vector3f dice = onRender(() -> app.getRootNode().getChild("dice1").getWorldTranslation().clone());
        // A drag from die 1 toward the far side throws the dice; the tip shows once on the throw
        // and hides once afterwards, and the extra second checks that it is not hidden twice.
        drag(dice, dice.add(-3, 0, -1));
        assertEquals(shown + 1, platform.rollingTips);
        waitFor(() -> platform.rollingTipsHidden == hidden + 1);
        Thread.sleep(1000);
        assertEquals(hidden + 1, platform.rollingTipsHidden);
    }

    private static <T> T onRender(Callable<T> callable) throws Exception {
        // Runs the task on the render thread and waits at most 10 seconds, so scene reads never
        // race the update loop.
        return app.enqueue(callable).get(10, TimeUnit.SECONDS);
    }

    /**
     * Wraps onRender for BooleanSupplier conditions, which cannot throw checked exceptions.
     */
    private static boolean onRenderQuietly(Callable<Boolean> callable) {
        try {
            return onRender(callable);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 100 ms for at most 30 seconds, then fails with timed out.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    private static void roll(int first, int second) throws Exception {
        onRender(() -> {
            GameAppState game = app.getStateManager().getState(GameAppState.class);
            // Two die values fed in on the render thread stand for one roll, without throwing the
            // dice.
            game.handleValue(first);
            game.handleValue(second);
            return true;
        });
        // Chips move or burn.
        Thread.sleep(1500);
    }

    private static List<Spatial> chips() {
        List<Spatial> chips = new ArrayList<>();
        for (Spatial spatial : ((Node) app.getRootNode().getChild("MainScene")).getChildren()) {
            // Chips are the MainScene children carrying chipId user data, except those carrying
            // RemovingChipControl.
            if (spatial.getUserData("chipId") != null && spatial.getControl(RemovingChipControl.class) == null) {
                chips.add(spatial);
            }
        }
        return chips;
    }

    private static boolean isWager(Spatial chip) {
        // A chip counts as a wager while its onBet child has the Inherit cull hint.
        return ((Node) chip).getChild("onBet").getLocalCullHint() == CullHint.Inherit;
    }

    /**
     * A chip whose top is the first thing under its screen point.
     */
    private static Spatial reachableChip(boolean wager) throws Exception {
        // Casts a ray through each chip's screen point, as onAction does for a press, and keeps
        // the first chip in the wanted wager state whose own geometry is the nearest hit, so a
        // drag starting there grabs that chip and nothing on top of it.
        List<Spatial> found = onRender(() -> {
            Camera cam = app.getCamera();
            for (Spatial chip : chips()) {
                Vector3f screen = cam.getScreenCoordinates(chip.getWorldTranslation());
                Vector2f point = new Vector2f(screen.x, screen.y);
                Vector3f origin = cam.getWorldCoordinates(point, 0);
                Ray ray = new Ray(origin, cam.getWorldCoordinates(point, 1).subtractLocal(origin).normalizeLocal());
                CollisionResults results = new CollisionResults();
                app.getRootNode().collideWith(ray, results);
                if (isWager(chip) == wager && results.getClosestCollision().getGeometry().getParent() == chip) {
                    return List.of(chip);
                }
            }
            return List.of();
        });
        // Fails the test when no chip qualifies.
        assertEquals("chips in reach", 1, found.size());
        return found.get(0);
    }

    private static Vector3f area(String name) throws Exception {
        // The centre of the area's box, used as the drop point for a drag onto that bet.
        return onRender(() -> ((Node) app.getRootNode().getChild(name)).getChild("box").getWorldTranslation().clone());
    }

    /**
     * On the board, between the come area and the point boxes.
     */
    private static Vector3f emptyBoard() {
        return new Vector3f(1.5f, -2.7f, -0.9f);
    }

    private static Point screenPoint(Vector3f world) throws Exception {
        return onRender(() -> {
            Vector3f screen = app.getCamera().getScreenCoordinates(world);
            int[] x = new int[1];
            int[] y = new int[1];
            GLFW.glfwGetWindowPos(((LwjglWindow) app.getContext()).getWindowHandle(), x, y);
            // jME screen y grows upward from the bottom while desktop y grows downward, and GLFW
            // gives the content corner of the window; a window at (100, 50), 600 high, with screen
            // point (200, 100) gives (300, 550).
            return new Point(x[0] + Math.round(screen.x), y[0] + app.getCamera().getHeight() - Math.round(screen.y));
        });
    }

    private static void drag(Vector3f from, Vector3f to) throws Exception {
        Point start = screenPoint(from);
        Point end = screenPoint(to);
        robot.mouseMove(start.x, start.y);
        Thread.sleep(200);
        // Pressed only after the pointer rests at the start so the press picks what is under it,
        // then moved in five even steps so the drag passes through intermediate positions.
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int i = 1; i <= 5; i++) {
            Thread.sleep(60);
            robot.mouseMove(start.x + (end.x - start.x) * i / 5, start.y + (end.y - start.y) * i / 5);
        }
        Thread.sleep(300);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // The chip settles or goes back to its stack.
        Thread.sleep(1500);
    }

    /**
     * The desktop platform, with a balance of 100, recording what the game tells it.
     */
    private static class RecordingPlatform extends SimplePlatformSupport {

        /**
         * volatile because the render thread writes these fields and the test thread reads them.
         */
        volatile int total;
        volatile int at;
        volatile int zeroBalances;
        volatile int rollingTips;
        volatile int rollingTipsHidden;

        @Override
        public void handleZeroBalance() {
            zeroBalances++;
        }

        @Override
        public void updateBalance(int total, int at) {
            this.total = total;
            this.at = at;
        }

        @Override
        public void showRollingTip() {
            rollingTips++;
        }

        @Override
        public void hideRollingTip() {
            rollingTipsHidden++;
        }
    }
}
