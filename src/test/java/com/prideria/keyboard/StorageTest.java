/*
 * Robolectric tests of the storage path. A ServiceRequester from ServiceRequesterPool puts a
 * request into an intent for Service, and runStartedServices takes each started intent and runs
 * onHandleIntent by hand. Each reply passes through a wrapping ResultReceiver that records its
 * code and bundle per resource type in codes and replies. The three content providers are set up
 * before each test so that rows can read the tables directly through the content resolver. The
 * tests cover seeding on the first LauncherActivity start, one table and model class for each of
 * resource types 1 to 3, puts and deletes, network-only requests, merging of pending requests, and
 * an unknown type.
 */
package com.prideria.keyboard;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.prideria.keyboard.model.Shortcut;
import com.prideria.keyboard.model.Translation;
import com.prideria.keyboard.model.WordEntry;
import com.prideria.keyboard.provider.AutoTextCommandProvider;
import com.prideria.keyboard.provider.TemplateProvider;
import com.prideria.keyboard.provider.UserAutoTextProvider;
import com.prideria.keyboard.provider.contract.AutoTextCommandUri;
import com.prideria.keyboard.provider.contract.TemplateUri;
import com.prideria.keyboard.provider.contract.UserAutoTextUri;
import com.prideria.keyboard.provider.database.DatabaseHelper;
import com.prideria.keyboard.service.Service;
import com.prideria.keyboard.ui.activity.LauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.init.DefaultDataSeeder;
import app.request.ServiceRequester;
import app.request.ServiceRequesterPool;
import app.request.model.BaseRequest;
import app.request.model.DeleteRequest;
import app.request.model.GetRequest;
import app.request.model.PostRequest;
import app.request.model.PutRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Storage: requests through the pool and the Service reach their tables; the first start seeds. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * Prefix of the intent extras for Service; runStartedServices appends RESOURCE_TYPE and
     * REQUEST to it to read the type and the request back.
     */
    private static final String EXTRA = "com.mavenworkforce.mavenmate.service.EXTRA_";
    /**
     * Key under which a reply bundle holds its list of model objects.
     */
    private static final String RESULT = "com.mavenworkforce.mavenmate.baseintentservice.EXTRA_RESULT";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that tearDown can shut down each provider.
     */
    private final List<ContentProvider> providers = new ArrayList<>();
    /** Per resource type, the code and data that reached the request's own ResultReceiver. */
    private final Map<Integer, Integer> codes = new HashMap<>();
    /**
     * Filled together with codes, keeping only the latest bundle per type, so each test reads it
     * right after one batch.
     */
    private final Map<Integer, Bundle> replies = new HashMap<>();

    @Before
    public void setUp() {
        // The app's singletons hold the context of the first caller: start each test afresh.
        ReflectionHelpers.setStaticField(ServiceRequesterPool.class, "instance", null);
        // DatabaseHelper holds the open database, and nulling it makes each test open its own.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DefaultDataSeeder.class, "instance", null);
        // Registering each provider under its authority lets the content resolver queries in rows
        // reach it.
        providers.add(Robolectric.setupContentProvider(AutoTextCommandProvider.class,
                "com.prideria.keyboard.provider.AutoTextCommandProvider"));
        providers.add(Robolectric.setupContentProvider(TemplateProvider.class,
                "com.prideria.keyboard.provider.TemplateProvider"));
        providers.add(Robolectric.setupContentProvider(UserAutoTextProvider.class,
                "com.prideria.keyboard.provider.UserAutoTextProvider"));
    }

    @After
    public void tearDown() {
        for (ContentProvider p : providers) p.shutdown();
        // Closes the database of the helper instance this test created, after the providers have
        // stopped.
        DatabaseHelper.getInstance(app).close();
    }

    @Test
    public void firstLauncherStartSeedsDefaultsOnce() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // The first start seeds three tables, each through one started Service intent, and every
        // reply code is 1.
        assertEquals(3, runStartedServices());
        assertEquals(Map.of(1, 1, 2, 1, 3, 1), codes);

        String[] commands = app.getResources().getStringArray(R.array.auto_text_commands);
        String[] shorts = app.getResources().getStringArray(R.array.auto_text_commands_short_description);
        String[] longs = app.getResources().getStringArray(R.array.auto_text_commands_description);
        // rows joins each row's columns with '|', so a seeded triple can be matched as one string.
        List<String> rows = rows(AutoTextCommandUri.AUTO_TEXT_COMMAND_URI, "short_word", "short_description", "long_description");
        assertEquals(commands.length, rows.size());
        for (int i = 0; i < commands.length; i++) {
            // The match uses contains, so the check holds whatever order the commands were stored
            // in.
            assertTrue(rows.contains(commands[i] + "|" + shorts[i] + "|" + longs[i]));
        }
        List<String> templates = rows(TemplateUri.TEMPLATE_URI, "text");
        // Templates, by contrast, must come back in the array's order when sorted by _id.
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.templates)), templates);
        assertEquals(List.of(app.getString(R.string.sig) + "|" + app.getString(R.string.sig_expand)),
                rows(UserAutoTextUri.USER_AUTO_TEXT_URI, "short_word", "expand_words"));

        Robolectric.buildActivity(LauncherActivity.class).setup();
        // A second launch starts no Service and the row counts stay the same, so seeding runs only
        // once.
        assertEquals(0, runStartedServices());
        assertEquals(commands.length, rows(AutoTextCommandUri.AUTO_TEXT_COMMAND_URI, "short_word").size());
        assertEquals(templates.size(), rows(TemplateUri.TEMPLATE_URI, "text").size());
        assertEquals(1, rows(UserAutoTextUri.USER_AUTO_TEXT_URI, "short_word").size());
    }

    @Test
    public void eachResourceTypeReadsItsOwnTableAsItsModel() {
        ContentValues v = new ContentValues();
        v.put("short_word", "brb");
        v.put("expand_words", "be right back");
        v.put("created_timestamp", 5L);
        v.put("updated_timestamp", 7L);
        // An insert on type 1 reads the stored row back as a Translation.
        requester(1).submit(new PostRequest.PostRequestBuilder().setValues(v).build());
        v = new ContentValues();
        v.put("short_word", "ct");
        v.put("short_description", "Current time");
        v.put("long_description", "Inserts the time");
        v.put("created_timestamp", 3L);
        v.put("updated_timestamp", 4L);
        // Type 2 takes the command columns and type 3 takes the template text.
        requester(2).submit(new PostRequest.PostRequestBuilder().setValues(v).build());
        v = new ContentValues();
        v.put("text", "On my way!");
        v.put("created_timestamp", 1L);
        v.put("updated_timestamp", 2L);
        requester(3).submit(new PostRequest.PostRequestBuilder().setValues(v).build());
        // All three posts run in one batch, so codes holds one reply per type.
        runStartedServices();
        assertEquals(Map.of(1, 1, 2, 1, 3, 1), codes);
        Translation posted = (Translation) replies.get(1).getParcelableArrayList(RESULT).get(0);
        // The Translation built from the stored row prints as source, " = ", and target.
        assertEquals("brb = be right back", posted.toString());

        for (int type = 1; type <= 3; type++) {
            // One get per type, newest first; each table holds a single row, so only() expects a
            // one-element list.
            requester(type).submit(new GetRequest.GetRequestBuilder().setSortOrder("updated_timestamp DESC").build());
        }
        runStartedServices();
        // For type 1, short_word and expand_words become source and target, and created_timestamp
        // becomes getTimestamp.
        Translation t = (Translation) only(1);
        assertEquals("brb", t.getSource());
        assertEquals("be right back", t.getTarget());
        assertEquals(7L, t.getUpdatedTimestamp());
        assertEquals(5L, t.getTimestamp());
        // Type 2 rows come back as WordEntry, with short_word as the key and short_description as
        // the value.
        WordEntry w = (WordEntry) only(2);
        assertEquals("ct", w.getKey());
        assertEquals("Current time", w.getValue());
        assertEquals("Inserts the time", w.getLongDescription());
        assertEquals(4L, w.getUpdatedTimestamp());
        assertEquals(3L, w.getTimestamp());
        Shortcut s = (Shortcut) only(3);
        // Type 3 rows come back as a Shortcut named by their text.
        assertEquals("On my way!", s.getName());
    }

    @Test
    public void updatesAndDeletesReachTheirTableOnly() {
        ContentValues v = new ContentValues();
        v.put("short_word", "ty");
        v.put("expand_words", "thank you");
        // Inserted without timestamps; only short_word and expand_words are checked later.
        requester(1).submit(new PostRequest.PostRequestBuilder().setValues(v).build());
        v = new ContentValues();
        v.put("text", "ty");
        requester(3).submit(new PostRequest.PostRequestBuilder().setValues(v).build());
        runStartedServices();

        v = new ContentValues();
        v.put("expand_words", "thanks");
        // PutRequest uses setWhere and setWhereArgs, while DeleteRequest below uses setSelection
        // and setSelectionArgs.
        requester(1).submit(new PutRequest.PutRequestBuilder().setValues(v)
                .setWhere("short_word=?").setWhereArgs(new String[]{"ty"}).build());
        requester(3).submit(new DeleteRequest.DeleteRequestBuilder()
                .setSelection("text=?").setSelectionArgs(new String[]{"ty"}).build());
        // No command row matches: the reply is 0.
        requester(2).submit(new DeleteRequest.DeleteRequestBuilder()
                .setSelection("short_word=?").setSelectionArgs(new String[]{"ty"}).build());
        runStartedServices();
        // Code 1 for the one updated user row and 1 for the one deleted template.
        assertEquals(Map.of(1, 1, 2, 0, 3, 1), codes);
        assertEquals(List.of("ty|thanks"), rows(UserAutoTextUri.USER_AUTO_TEXT_URI, "short_word", "expand_words"));
        // Nothing was seeded in this test, so deleting the one inserted template leaves the table
        // empty.
        assertEquals(List.of(), rows(TemplateUri.TEMPLATE_URI, "text"));
    }

    @Test
    public void networkRequestsAreNotSentAndPendingRequestsMerge() {
        GetRequest network = new GetRequest.GetRequestBuilder().setRequiresNetwork(true).build();
        // A request that needs the network gets -1 from submit and starts no Service.
        assertEquals(-1L, requester(1).submit(network));
        assertNull(shadowOf(app).getNextStartedService());

        // A second request on a type whose first one has no reply yet gets that id and starts nothing.
        long first = requester(2).submit(new GetRequest.GetRequestBuilder().build());
        assertEquals(first, requester(2).submit(new GetRequest.GetRequestBuilder().build()));
        // The two submits started only one intent.
        assertEquals(1, runStartedServices());
        // Once that reply has arrived, a new submit gets a new id.
        assertNotEquals(first, requester(2).submit(new GetRequest.GetRequestBuilder().build()));
    }

    @Test
    public void unsupportedResourceTypeRepliesMinusOne() {
        requester(9).submit(new GetRequest.GetRequestBuilder().build());
        runStartedServices();
        // Type 9 has no table, and Service replies -1.
        assertEquals(Map.of(9, -1), codes);
    }

    private ServiceRequester requester(int type) {
        // The pool gives the requester for a type; setUp reset the pool, so it uses this test's
        // context.
        return ServiceRequesterPool.getInstance(app).getRequester(type);
    }

    /** Runs each intent started for the Service, as the host would, recording what reaches each request's receiver. */
    private int runStartedServices() {
        // Clearing first means codes and replies describe only this batch.
        codes.clear();
        replies.clear();
        int n = 0;
        Intent intent;
        // Intents come off in start order until none remain, so intents started during the loop
        // also run.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            int type = intent.getIntExtra(EXTRA + "RESOURCE_TYPE", -1);
            BaseRequest request = intent.getParcelableExtra(EXTRA + "REQUEST");
            ResultReceiver own = request.getResultReceiver();
            // The replacement receiver records the reply and then forwards it to the request's own
            // receiver, so the requester still gets it.
            ReflectionHelpers.setField(request, "resultReceiver", new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int code, Bundle data) {
                    codes.put(type, code);
                    replies.put(type, data);
                    if (own != null) own.send(code, data);
                }
            });
            // create() only runs onCreate; the protected onHandleIntent is called by reflection on
            // this thread, and a ResultReceiver with a null handler gets send calls directly.
            Service service = Robolectric.buildIntentService(Service.class, intent).create().get();
            ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, intent));
            n++;
        }
        // Runs whatever the forwarded replies posted to the main looper before the test asserts.
        ShadowLooper.idleMainLooper();
        return n;
    }

    private Object only(int type) {
        // Fails unless the reply holds exactly one model.
        ArrayList<?> list = replies.get(type).getParcelableArrayList(RESULT);
        assertEquals(1, list.size());
        return list.get(0);
    }

    private List<String> rows(Uri uri, String... columns) {
        List<String> out = new ArrayList<>();
        // A null selection returns every row, and sorting by _id gives insertion order.
        try (Cursor c = app.getContentResolver().query(uri, columns, null, null, "_id")) {
            while (c.moveToNext()) {
                // Column 0 starts the string and the rest follow after '|'; for example, the
                // columns short_word and expand_words give "ty|thanks".
                StringBuilder row = new StringBuilder(c.getString(0));
                for (int i = 1; i < columns.length; i++) row.append('|').append(c.getString(i));
                out.add(row.toString());
            }
        }
        return out;
    }
}
