/*
 * Server side of the engine service over Binder: onTransact reads a transaction code and its
 * arguments from the incoming Parcel, calls the matching abstract IEngineService method, and
 * writes the result to the reply. A subclass supplies the methods, and asBinder hands out this
 * object itself. Every handled call writes the no-exception header before any result. Booleans
 * travel as ints, and Bundles go out behind a presence marker of 1. A client must write each
 * call's arguments in the exact order its case reads them.
 */
package jp.co.cymera.wnnlab;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Concrete services extend this and implement the engine methods; the transaction codes 1 to 43
 * are fixed by the switch below and must match the client side.
 */
public abstract class EngineServiceStub extends Binder implements IEngineService {

	@Override
	public final IBinder asBinder() {
		return this;
	}

	@Override
	public final boolean onTransact(int code, Parcel data, Parcel reply, int flag)
			throws RemoteException {
		// For the call range, the interface token the client wrote first must match
		// IEngineService's name before any argument is read; a mismatch throws instead of letting
		// a foreign parcel reach the engine.
		if ((code >= IBinder.FIRST_CALL_TRANSACTION) && (code <= IBinder.LAST_CALL_TRANSACTION)) {
			data.enforceInterface(IEngineService.class.getName());
		}
		// INTERFACE_TRANSACTION is how Binder asks for the descriptor, so it answers with the same
		// name that is enforced above.
		if (code == IBinder.INTERFACE_TRANSACTION) {
			reply.writeString(IEngineService.class.getName());
			return true;
		}

		// Each case must read fields in the order the client wrote them, since Parcel has no field
		// names; swapping two reads silently shifts every later value.
		switch (code) {
			case 1: {
				String lang = data.readString();
				String keyboard_sym = data.readString();
				// enableT9 stays a raw int here and is passed on without conversion to boolean.
				int enableT9 = data.readInt();
				this.init(lang, keyboard_sym, enableT9);
				// The exception header must come before any result, because the client reads it
				// first and only then reads the return value.
				reply.writeNoException();
				return true;
			}

			case 2: {
				String codeName = data.readString();
				String string_data = data.readString();
				int minLength = data.readInt();
				int maxLength = data.readInt();
				int _result = this.predict(codeName, string_data, minLength, maxLength);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}

			case 3: {
				String codeName = data.readString();
				// Booleans arrive as ints; any nonzero value counts as true, for example 2 becomes
				// true.
				boolean enable = data.readInt() != 0;
				int _result = this.setEnableConsecutivePhraseLevelConversion(codeName,
						enable);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}

			case 4: {
				String codeName = data.readString();
				int mConvertCase = data.readInt();
				String correctCandidate = data.readString();
				int _result = this.setCorrectionOptions(codeName, mConvertCase,
						correctCandidate);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}

			case 5: {
				String codeName = data.readString();
				int id = data.readInt();
				Bundle candidate = this.getNextCandidate(codeName, id);
				reply.writeNoException();
				// The leading 1 marks a non-null Parcelable; the client reads this flag and then
				// the Bundle contents that writeToParcel appends.
				reply.writeInt(1);
				candidate.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				return true;
			}

			case 6: {
				String codeName = data.readString();
				int id = data.readInt();
				Bundle candidate = this.getNextCandidateWithAnnotation(codeName, id);
				reply.writeNoException();
				reply.writeInt(1);
				candidate.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				return true;
			}

			case 7: {
				String codeName = data.readString();
				int id = data.readInt();
				int size = data.readInt();
				Bundle candidate = this.getNextCandidateWithAnnotation2(codeName, id, size);
				reply.writeNoException();
				reply.writeInt(1);
				candidate.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				return true;
			}

			case 8: {
				String codeName = data.readString();
				int id = data.readInt();
				boolean _result = this.learnCandidate(codeName, id);
				reply.writeNoException();
				// A boolean result goes back as 1 or 0, mirroring how boolean arguments are read.
				reply.writeInt(_result ? 1 : 0);
				return true;
			}

			case 9: {
				String codeName = data.readString();
				String string_data = data.readString();
				int size = data.readInt();
				Bundle candidate = this.convert(codeName, string_data, size);
				reply.writeNoException();
				reply.writeInt(1);
				candidate.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				return true;
			}

			case 10: {
				String codeName = data.readString();
				String string_data = data.readString();
				int size = data.readInt();
				Bundle candidate = this.convertWithAnnotation(codeName, string_data, size);
				reply.writeNoException();
				reply.writeInt(1);
				candidate.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				return true;
			}

			case 11: {
				String codeName = data.readString();
				String string_data = data.readString();
				int size = data.readInt();
				int nRequest = data.readInt();
				Bundle candidate = this.convertWithAnnotation2(codeName, string_data, size,
						nRequest);
				reply.writeNoException();
				reply.writeInt(1);
				candidate.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				return true;
			}

			case 12: {
				String codeName = data.readString();
				String yomi = data.readString();
				String string_data = data.readString();
				int _result = this.addWord(codeName, yomi, string_data);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}

			case 13: {
				String codeName = data.readString();
				String string_yomi = data.readString();
				String string_data = data.readString();
				// hinsi, freq and permission follow the two strings in this fixed order;
				// addWordDetail receives them unchanged.
				int hinsi = data.readInt();
				int freq = data.readInt();
				int permission = data.readInt();
				int _result = this.addWordDetail(codeName, string_yomi, string_data, hinsi,
						freq, permission);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}

			case 14: {
				String codeName = data.readString();
				String string_yomi = data.readString();
				int _result = this.searchWords(codeName, string_yomi);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}

			case 15: {
				String codeName = data.readString();
				String yomi = data.readString();
				int hinsi = data.readInt();
				int hinsiMask = data.readInt();
				// hinsiMask arrives as a plain int next to hinsi and is forwarded as is.
				int _result = this.searchWordsDetail(codeName, yomi, hinsi, hinsiMask);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}

			case 16: {
				String codeName = data.readString();
				String string_yomi = data.readString();
				String string_data = data.readString();
				boolean _result = this.deleteWord(codeName, string_yomi, string_data);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}

			case 17: {
				String path = data.readString();
				boolean _result = this.writeoutDictionary(path) ;
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}

			case 18:{
				String path = data.readString();
				boolean _result = this.initializeDictionary(path) ;
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}

			// Void calls (codes 19 to 21, 34 and 38) reply with the exception header alone and
			// write no result.
			case 19:{
				String path = data.readString();
				this.setUserDictionary(path);
				reply.writeNoException();
				return true;
			}

			case 20:{
				String path = data.readString();
				this.setLearnDictionary(path);
				reply.writeNoException();
				return true;
			}

			case 21:{
				String path = data.readString();
				this.setNormalDictionary(path);
				reply.writeNoException();
				return true;
			}

			case 22: {
				String codeName = data.readString();
				int nPos = data.readInt();
				boolean _result = this.learnCandidateNoStore(codeName, nPos);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}

			case 23: {
				String codeName = data.readString();
				int nPos = data.readInt();
				boolean _result = this.learnCandidateNoConnect(codeName, nPos);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}

			case 24: {
				String codeName = data.readString();
				String yomi = data.readString();
				String string_data = data.readString();
				boolean _result = this.learnWord(codeName, yomi, string_data);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}

			case 25: {
				String codeName = data.readString();
				String yomi = data.readString();
				String string_data = data.readString();
				boolean _result = this.learnWordNoStore(codeName, yomi, string_data);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}

			case 26: {
				String codeName = data.readString();
				String yomi = data.readString();
				String string_data = data.readString();
				boolean _result = this.learnWordNoConnect(codeName, yomi, string_data);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}

			case 27: {
				String codeName = data.readString();
				String dictionary = data.readString();
				int dicType = data.readInt();
				int size = data.readInt();
				// The six flags for setDictionary follow the two ints, each read as a nonzero-int
				// boolean.
				boolean immediate = data.readInt() != 0;
				boolean permit_redundancy = data.readInt() != 0;
				boolean writelock = data.readInt() != 0;
				boolean savelearning = data.readInt() != 0;
				boolean reverselookup = data.readInt() != 0;
				boolean learnstroke = data.readInt() != 0;
				boolean _result = this.setDictionary(codeName, dictionary, dicType, size,
						immediate, permit_redundancy, writelock, savelearning, reverselookup,
						learnstroke);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}

			case 28: {
				String codeName = data.readString();
				String dictionary = data.readString();
				int dicType = data.readInt();
				int size = data.readInt();
				boolean immediate = data.readInt() != 0;
				boolean permit_redundancy = data.readInt() != 0;
				boolean writelock = data.readInt() != 0;
				// This variant reads seven flags, with pict, decolearn and addlearn in place of
				// savelearning and learnstroke, so its wire layout differs from code 27.
				boolean pict = data.readInt() != 0;
				boolean reverselookup = data.readInt() != 0;
				boolean decolearn = data.readInt() != 0;
				boolean addlearn = data.readInt() != 0;
				boolean _result = this.setDictionaryDecoratedPict(codeName, dictionary, dicType,
						size, immediate, permit_redundancy, writelock, pict, reverselookup,
						decolearn, addlearn);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}

			case 29: {
				String codeName = data.readString();
				String dictionary = data.readString();
				int dicType = data.readInt();
				int size = data.readInt();
				boolean immediate = data.readInt() != 0;
				boolean permit_redundancy = data.readInt() != 0;
				boolean writelock = data.readInt() != 0;
				boolean savelearning = data.readInt() != 0;
				boolean reverselookup = data.readInt() != 0;
				boolean learnstroke = data.readInt() != 0;
				// The path is read after all ten flags, so code 29 is code 27's layout with one
				// trailing string.
				String path = data.readString();
				boolean _result = this.setDictionaryWithPath(codeName, dictionary, dicType, size,
						immediate, permit_redundancy, writelock, savelearning, reverselookup,
						learnstroke, path);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}

			case 30: {
				String codeName = data.readString();
				String dictionary = data.readString();
				int dicType = data.readInt();
				int size = data.readInt();
				boolean immediate = data.readInt() != 0;
				boolean permit_redundancy = data.readInt() != 0;
				boolean writelock = data.readInt() != 0;
				boolean pict = data.readInt() != 0;
				boolean reverselookup = data.readInt() != 0;
				boolean decolearn = data.readInt() != 0;
				boolean addlearn = data.readInt() != 0;
				// Likewise, code 30 is code 28's seven-flag layout followed by the path.
				String path = data.readString();
				boolean _result = this.setDictionaryDecoratedPictWithPath(codeName, dictionary,
						dicType, size, immediate, permit_redundancy, writelock, pict,
						reverselookup, decolearn, addlearn, path);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}

			case 31: {
				String codeName = data.readString();
				boolean _result = this.undo(codeName);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}

			case 32: {
				String codeName = data.readString();
				int selectType = data.readInt();
				boolean _result = this.isGijiDic(codeName, selectType);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}

			case 33: {
				String codeName = data.readString();
				// createIntArray reads a length-prefixed array and yields null when the written
				// length is negative.
				int[] symbol = data.createIntArray();
				boolean _result = this.setGijiFilter(codeName, symbol);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				// The array is written back after the boolean result, so changes the engine makes
				// to symbol reach the caller as an in-out argument.
				reply.writeIntArray(symbol);
				return true;
			}

			case 34: {
				String codeName = data.readString();
				this.startInput(codeName);
				reply.writeNoException();
				return true;
			}

			case 35: {
				String codeName = data.readString();
				int _result = this.getStatus(codeName);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}

			case 36: {
				String codeName = data.readString();
				int _result = this.getDictionaryType(codeName);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}

			case 37: {
				String codeName = data.readString();
				int _result = this.getErrorCode(codeName);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}

			case 38: {
				String codeName = data.readString();
				this.disconnect(codeName);
				reply.writeNoException();
				return true;
			}

			case 39: {
				String codeName = data.readString();
				boolean _result = this.isAlive(codeName);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}

			case 40: {
				String codeName = data.readString();
				String txt = data.readString();
				int _result = this.setFlexibleSearchDefine(codeName, txt);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}

			case 41: {
				String codeName = data.readString();
				int fuzzyState = data.readInt();
				int _result = this.setFuzzyPinyinState(codeName, fuzzyState);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}

			case 42: {
				String codeName = data.readString();
				int clauseSize = data.readInt();
				int _result = this.getLengthInputCharacters(codeName, clauseSize);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}

			case 43: {
				String codeName = data.readString();
				int strLen = data.readInt();
				// strLen is forwarded to getSeparatePos, and the Bundle it returns goes back
				// behind the same 1 marker as the candidate Bundles.
				Bundle separatePos = this.getSeparatePos(codeName, strLen);
				reply.writeNoException();
				reply.writeInt(1);
				separatePos.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				return true;
			}
		}

		// Codes outside 1 to 43 fall through to Binder's default handling, which covers Binder's
		// own system transactions and returns false for others.
		return super.onTransact(code, data, reply, flag);
	}
}
