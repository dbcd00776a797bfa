/*
 * Shared base for Robolectric tests that run the app against a local stub server. A subclass's
 * @BeforeClass calls startServer, which edits the data file's tree, serves a temporary copy and
 * publishes the store and app-builder URLs as system properties before the application is created.
 * stopServer shuts the server down after the class. app, await and viaParcel give tests the
 * application, main-looper polling and a parcelled copy of an intent.
 */
package com.syvetor.store.wooplazamode;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.syvetor.stub.StubServer;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the app against the stub server; the server starts before the application is created. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubStoreTest {
    /**
     * One server per test class, set by startServer and cleared by stopServer.
     */
    protected static StubServer sServer;

    /** Starts the stub server on stubs/data.json changed by {@code edit}, and points the app at it. */
    protected static void startServer(Consumer<ObjectNode> edit) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode data = (ObjectNode) mapper.readTree(new File("stubs/data.json"));
        edit.accept(data);
        File file = File.createTempFile("stub", ".json");
        file.deleteOnExit();
        mapper.writeValue(file, data);
        // The properties are set after the start, because the URLs come from the running server.
        sServer = StubServer.start(0, file);
        System.setProperty("syvetor.store.url", sServer.getStoreUrl());
        System.setProperty("syvetor.appbuilder.url", sServer.getAppBuilderUrl());
    }

    @AfterClass
    public static void stopServer() {
        if (sServer != null) sServer.stop();
        sServer = null;
    }

    protected static AppContainer app() {
        return (AppContainer) RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run until the condition holds (network answers arrive on it). */
    protected static void await(BooleanSupplier condition) {
        // 500 rounds of idling plus a 10 ms sleep allow at least five seconds before failing. The
        // condition is checked after each idle, so even one that is already true runs the looper
        // once.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }

    /** What the started activity receives: the intent after a trip through a Parcel. */
    protected static Intent viaParcel(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinding to 0 lets createFromParcel read from the start of what was written.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Bundle extras are unparcelled lazily; the app's class loader lets app classes in them be
        // read back.
        copy.setExtrasClassLoader(AppContainer.class.getClassLoader());
        return copy;
    }
}
