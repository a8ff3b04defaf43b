/*
 * Lends the conversion engine to other apps over a binder: onBind gives every client the same
 * EngineBinder, whose methods find or make a per-code-name iWnnEngine through engine() and forward
 * to it, or answer a fixed value where the engine has no matching feature. The clients set, locked
 * on itself, records the code names this service registered, so that onDestroy and disconnect can
 * unregister them. The language picked by init is one value for all clients: engine() applies it
 * to engines made later, and init re-applies it to those already made. The candidate calls read
 * the list left by that code name's last predict or convert, so they follow one of those.
 */
package jp.co.cymera.wnnlab;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

import jp.co.cymera.wnnlab.iwnn.iWnnEngine;

/**
 * The service that lends the conversion engine to other apps through {@link IEngineService}.
 * Each client code name gets an engine of its own, registered with {@link iWnnEngine#getEngine},
 * sharing the keyboard's user and learning dictionaries.
 */
public class IWnnEngineService extends Service {
    /** Language tags of the engine languages, by language id. */
    private static final String[] LANGUAGES = {"ja", "en"};

    /** The running service, or null. */
    public static IWnnEngineService instance;

    /** Handler of the service's background requests, on the main thread: what 1 runs the deco-emoji operation queue (see {@link TargetMessageHandler}). */
    public Handler mHandler;

    /** Language id of the clients' engines, set by init. */
    private int language;

    /** Code names of the clients whose engines this service made. */
    private final HashSet<String> clients = new HashSet<>();

    /** The binder given to clients. */
    private final EngineBinder binder = new EngineBinder();

    /** The context for work done for the service. */
    public static Context getServiceContext(IWnnEngineService service) {
        // Hands out the application context rather than the service itself, which outlives this
        // service instance.
        return service.getApplicationContext();
    }

    /** The running service as a context, or null. */
    public static Context getCurrentContext() {
        // Null until some instance runs onCreate, and again once that instance runs onDestroy.
        return instance;
    }

    /** Becomes the running service. */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Bound to the main looper, so messages posted from binder threads are handled on the main
        // thread.
        mHandler = new TargetMessageHandler(this, getMainLooper(), 0);
    }

    /** The engine binder. */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Ends the clients' engines and stops being the running service. */
    @Override
    public void onDestroy() {
        // Holding the lock while iterating keeps engine() and disconnect from changing the set
        // during the loop; each code name this service made gets null registered in place of its
        // engine.
        synchronized (clients) {
            for (String codeName : clients) {
                iWnnEngine.registerEngine(codeName, null);
            }
            // Emptied so a second onDestroy, or a later pass over the set, does not unregister the
            // code names again.
            clients.clear();
        }
        // Cleared only if the field still points here, so a newer instance that already set itself
        // in onCreate is not wiped out.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /** The engine of a client, made on its first call. */
    private iWnnEngine engine(String codeName) {
        // The lock makes look-up-then-create one step: two binder threads with the same new code
        // name would otherwise each make and register an engine. init takes the same lock and
        // calls engine() inside it, which Java monitors allow because they are reentrant.
        synchronized (clients) {
            iWnnEngine engine = iWnnEngine.getEngine(codeName);
            // An engine that getEngine already finds, even one registered elsewhere, is used as is
            // and is not added to clients.
            if (null == engine) {
                engine = new iWnnEngine();
                engine.setFilesDirPath(getFilesDir().getPath());
                // Language is the id last set by init, 0 ("ja") until init matches a tag; the
                // third argument is the code name's hash, and Objects.hashCode gives 0 for a null
                // code name.
                engine.setDictionary(language, 0, Objects.hashCode(codeName));
                iWnnEngine.registerEngine(codeName, engine);
                // Recorded so onDestroy and disconnect know which registrations belong to this
                // service.
                clients.add(codeName);
            }
            return engine;
        }
    }

    /** Up to count candidates from the engine's list, with their readings and, if asked, annotations. */
    private static Bundle candidates(iWnnEngine engine, int count, boolean annotation) {
        ArrayList<WnnWord> words = new ArrayList<>();
        WnnWord word;
        // Stops at count words or at the first null, whichever comes first: with 2 candidates left
        // and count 3 the arrays hold 2 entries, and a count of 0 or less gives empty arrays. Each
        // call takes candidates from where the previous call stopped.
        while (words.size() < count && null != (word = engine.getNextCandidate())) {
            words.add(word);
        }
        return toBundle(words, annotation);
    }

    /** The words as a candidate bundle. */
    private static Bundle toBundle(ArrayList<WnnWord> words, boolean annotation) {
        String[] candidate = new String[words.size()];
        String[] stroke = new String[words.size()];
        String[] annotations = new String[words.size()];
        for (int i = 0; i < candidate.length; i++) {
            candidate[i] = words.get(i).candidate;
            stroke[i] = words.get(i).reading;
            // A missing annotation becomes "" so the array holds no nulls; the array is always
            // built but only put into the bundle when asked for.
            annotations[i] = (null == words.get(i).annotationText) ? "" : words.get(i).annotationText;
        }
        Bundle bundle = new Bundle();
        bundle.putStringArray("candidate", candidate);
        bundle.putStringArray("stroke", stroke);
        if (annotation) {
            bundle.putStringArray("annotation", annotations);
        }
        return bundle;
    }

    /** Converts a reading: the first word and reading of each clause, the first clause's list left current. */
    private Bundle convertReading(String codeName, String reading, int firstLength, boolean annotation) {
        iWnnEngine engine = engine(codeName);
        // The result is the clause count; for each clause k its candidate list is made and
        // candidate 0 is taken as that clause's word, so a reading split into 3 clauses gives
        // arrays of 3 entries.
        int count = engine.convert(reading, firstLength);
        ArrayList<WnnWord> clauses = new ArrayList<>();
        for (int k = 0; k < count; k++) {
            engine.listClauseCandidates(k);
            clauses.add(engine.getCandidate(0));
        }
        // Without this the list left current would be that of the last clause, count - 1, since
        // the loop ends there.
        engine.listClauseCandidates(0);
        return toBundle(clauses, annotation);
    }

    /** The transactions of {@link EngineServiceStub}, run on the clients' engines. */
    public class EngineBinder extends EngineServiceStub {
        /** Sets the language of the clients' engines ("ja" or "en"; others keep the current one). */
        @Override
        public void init(String lang, String keyboardSym, int enableT9) {
            // No break, and the match is exact and case-sensitive: "ja" gives 0, "en" gives 1, and
            // any other tag, or null, leaves language as it was.
            for (int id = 0; id < LANGUAGES.length; id++) {
                if (LANGUAGES[id].equals(lang)) {
                    language = id;
                }
            }
            // Re-applies the language to every engine already made, since engine() sets it only
            // when an engine is created.
            synchronized (clients) {
                for (String codeName : clients) {
                    engine(codeName).setDictionary(language, 0, Objects.hashCode(codeName));
                }
            }
        }

        /** {@inheritDoc} */
        @Override
        public int predict(String codeName, String reading, int minLength, int maxLength) {
            // Passed through unchanged, with the engine's own result returned as the count.
            return engine(codeName).predict(reading, minLength, maxLength);
        }

        /** No effect: the converter always converts clause by clause. Returns 0. */
        @Override
        public int setEnableConsecutivePhraseLevelConversion(String codeName, boolean enable) {
            return 0;
        }

        /** No effect: the converter corrects no keys. Returns 0. */
        @Override
        public int setCorrectionOptions(String codeName, int convertCase, String correctCandidate) {
            return 0;
        }

        /** {@inheritDoc} */
        @Override
        public Bundle getNextCandidate(String codeName, int count) {
            return candidates(engine(codeName), count, false);
        }

        /** {@inheritDoc} */
        @Override
        public Bundle getNextCandidateWithAnnotation(String codeName, int count) {
            return candidates(engine(codeName), count, true);
        }

        /** The next candidates with annotations; the size is not bounded here. */
        @Override
        public Bundle getNextCandidateWithAnnotation2(String codeName, int count, int size) {
            // The size argument is dropped, so the bundle is bounded only by count.
            return getNextCandidateWithAnnotation(codeName, count);
        }

        /** {@inheritDoc} */
        @Override
        public boolean learnCandidate(String codeName, int id) {
            iWnnEngine engine = engine(codeName);
            // The candidate is looked up by id in the engine's current list and then learned;
            // which word an id names depends on the list the engine last made for this code name.
            return engine.learn(engine.getCandidate(id));
        }

        /** {@inheritDoc} */
        @Override
        public Bundle convert(String codeName, String reading, int firstLength) {
            return convertReading(codeName, reading, firstLength, false);
        }

        /** {@inheritDoc} */
        @Override
        public Bundle convertWithAnnotation(String codeName, String reading, int firstLength) {
            return convertReading(codeName, reading, firstLength, true);
        }

        /** Converts with annotations; every clause's candidates stay available, whatever is requested. */
        @Override
        public Bundle convertWithAnnotation2(String codeName, String reading, int firstLength, int request) {
            return convertReading(codeName, reading, firstLength, true);
        }

        /** {@inheritDoc} */
        @Override
        public int addWord(String codeName, String reading, String word) {
            // Reading and word are wrapped into one WnnWord, and the engine's result comes back
            // unchanged.
            return engine(codeName).addWord(new WnnWord(reading, word));
        }

        /** Adds the word; part of speech, frequency and permission are not kept here. */
        @Override
        public int addWordDetail(String codeName, String reading, String word, int hinsi, int freq, int permission) {
            // hinsi, freq and permission are dropped; the word is stored like addWord stores it.
            return addWord(codeName, reading, word);
        }

        /** {@inheritDoc} */
        @Override
        public int searchWords(String codeName, String reading) {
            // Returns the engine's count; the words themselves stay in the engine.
            return engine(codeName).searchWords(reading);
        }

        /** Lists the words by reading; parts of speech are not kept here. */
        @Override
        public int searchWordsDetail(String codeName, String reading, int hinsi, int hinsiMask) {
            return searchWords(codeName, reading);
        }

        /** {@inheritDoc} */
        @Override
        public boolean deleteWord(String codeName, String reading, String word) {
            // Wraps the reading and word into a WnnWord the same way addWord does before handing
            // it to the engine.
            return engine(codeName).deleteWord(new WnnWord(reading, word));
        }

        /** True: the converter writes every change at once. */
        @Override
        public boolean writeoutDictionary(String path) {
            return true;
        }

        /** False: the converter keeps no dictionary files at clients' paths. */
        @Override
        public boolean initializeDictionary(String path) {
            return false;
        }

        /** No effect: the dictionaries live in the service's data folder. */
        @Override
        public void setUserDictionary(String path) {
        }

        /** No effect: the dictionaries live in the service's data folder. */
        @Override
        public void setLearnDictionary(String path) {
        }

        /** No effect: the main dictionary is the one the converter ships. */
        @Override
        public void setNormalDictionary(String path) {
        }

        /** Learns the candidate (learning is always stored). */
        @Override
        public boolean learnCandidateNoStore(String codeName, int id) {
            return learnCandidate(codeName, id);
        }

        /** Learns the candidate (the converter keeps no connections). */
        @Override
        public boolean learnCandidateNoConnect(String codeName, int id) {
            return learnCandidate(codeName, id);
        }

        /** {@inheritDoc} */
        @Override
        public boolean learnWord(String codeName, String reading, String word) {
            return engine(codeName).learn(new WnnWord(reading, word));
        }

        /** Learns the word (learning is always stored). */
        @Override
        public boolean learnWordNoStore(String codeName, String reading, String word) {
            return learnWord(codeName, reading, word);
        }

        /** Learns the word (the converter keeps no connections). */
        @Override
        public boolean learnWordNoConnect(String codeName, String reading, String word) {
            return learnWord(codeName, reading, word);
        }

        /** Starts the client's engine on the shipped dictionary, whatever is asked. Returns true. */
        @Override
        public boolean setDictionary(String codeName, String dictionary, int dicType, int size, boolean immediate,
                                     boolean permitRedundancy, boolean writeLock, boolean saveLearning,
                                     boolean reverseLookup, boolean learnStroke) {
            // engine() makes an engine whenever none is found and never returns null, so these
            // four calls always return true; creating the client's engine is their only effect.
            return null != engine(codeName);
        }

        /** As setDictionary. */
        @Override
        public boolean setDictionaryDecoratedPict(String codeName, String dictionary, int dicType, int size,
                                                  boolean immediate, boolean permitRedundancy, boolean writeLock,
                                                  boolean pict, boolean reverseLookup, boolean decoLearn,
                                                  boolean addLearn) {
            return null != engine(codeName);
        }

        /** As setDictionary. */
        @Override
        public boolean setDictionaryWithPath(String codeName, String dictionary, int dicType, int size,
                                             boolean immediate, boolean permitRedundancy, boolean writeLock,
                                             boolean saveLearning, boolean reverseLookup, boolean learnStroke,
                                             String path) {
            return null != engine(codeName);
        }

        /** As setDictionary. */
        @Override
        public boolean setDictionaryDecoratedPictWithPath(String codeName, String dictionary, int dicType,
                                                          int size, boolean immediate, boolean permitRedundancy,
                                                          boolean writeLock, boolean pict, boolean reverseLookup,
                                                          boolean decoLearn, boolean addLearn, String path) {
            return null != engine(codeName);
        }

        /** False: the converter keeps no undo history. */
        @Override
        public boolean undo(String codeName) {
            return false;
        }

        /** False: the converter has no pseudo-candidate dictionaries. */
        @Override
        public boolean isGijiDic(String codeName, int selectType) {
            return false;
        }

        /** Accepts the filter, which has nothing to filter here. Returns true. */
        @Override
        public boolean setGijiFilter(String codeName, int[] symbol) {
            return true;
        }

        /** {@inheritDoc} */
        @Override
        public void startInput(String codeName) {
            // Resets the engine's context, so the next conversion does not build on what was input
            // before.
            engine(codeName).resetContext();
        }

        /** 0: the client's engine is ready. */
        @Override
        public int getStatus(String codeName) {
            return 0;
        }

        /** The client's engine language id. */
        @Override
        public int getDictionaryType(String codeName) {
            // One value for all clients, whatever code name is asked about.
            return language;
        }

        /** 0: errors are given by the calls' own results. */
        @Override
        public int getErrorCode(String codeName) {
            return 0;
        }

        /** {@inheritDoc} */
        @Override
        public void disconnect(String codeName) {
            // Unregisters and forgets the code name under the same lock as engine(); a later call
            // with this code name goes through engine() again, which makes a new engine if
            // getEngine finds none.
            synchronized (clients) {
                iWnnEngine.registerEngine(codeName, null);
                clients.remove(codeName);
            }
        }

        /** {@inheritDoc} */
        @Override
        public boolean isAlive(String codeName) {
            // Only looks up, unlike engine(), so asking does not start an engine for the code
            // name.
            return null != iWnnEngine.getEngine(codeName);
        }

        /** No effect: the converter has no flexible search. Returns 0. */
        @Override
        public int setFlexibleSearchDefine(String codeName, String txt) {
            return 0;
        }

        /** {@inheritDoc} */
        @Override
        public int setFuzzyPinyinState(String codeName, int fuzzyState) {
            // The state is passed on as is, and 0 is returned whatever the engine does with it.
            engine(codeName).setFuzzyPinyin(fuzzyState);
            return 0;
        }

        /** {@inheritDoc} */
        @Override
        public int getLengthInputCharacters(String codeName, int id) {
            return engine(codeName).getLengthInputCharacters(id);
        }

        /** {@inheritDoc} */
        @Override
        public Bundle getSeparatePos(String codeName, int length) {
            // Sized to length, a negative length giving an empty array; the engine fills it from
            // index 0 and returns how many positions it wrote.
            int[] positions = new int[Math.max(0, length)];
            int count = engine(codeName).getSegmentPositions(positions, 0);
            int inside = 0;
            // Keeps only the leading run of positions below length: with length 6 and positions
            // {2, 4, 6}, inside stops at 2 and the bundle holds {2, 4}.
            while (inside < count && positions[inside] < length) {
                inside++;
            }
            Bundle bundle = new Bundle();
            bundle.putIntArray("position", java.util.Arrays.copyOf(positions, inside));
            return bundle;
        }
    }
}
