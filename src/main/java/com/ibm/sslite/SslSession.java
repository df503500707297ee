/*
 * Holds the data of a negotiated SSL session, plus two static caches indexed by CLIENT_CACHE and
 * SERVER_CACHE and kept as doubly linked lists with the newest session at the head. addToCache
 * inserts a session or takes another reference to it, and sets the connection's optionFlag.
 * isResumable consumes that flag and drops the reference, then prunes through setCacheLimit when
 * unreferenced sessions exceed the limit. findClientSession and findServerSession search the lists
 * and remove expired sessions along the way. The cache state is static, and each method that
 * touches it synchronizes on the class.
 */
package com.ibm.sslite;

import java.net.InetAddress;

	public class SslSession
	{
		int ownerId;
		short cipherSuite;
		byte[] sessionId;
		Certificate2 peerCertificate;
		Certificate2 localCertificate;
		InetAddress peerAddress;
		byte[] masterSecret;
		boolean valid = true;
		int version;

		/**
		 * Which of the two caches the session belongs to, fixed by the constructor used.
		 */
		private int cacheIndex;
		private SslSession next, previous;
		/**
		 * Number of holders; a session with refCount 0 or less counts as unused.
		 */
		private int refCount;
		private boolean inCache;
		/**
		 * Absolute time in milliseconds after which lookups and pruning remove the session.
		 */
		private long expiryTime;
		
		/**
		 * Per cache: the maximum number of unused sessions, the current number of unused sessions,
		 * and the total number of sessions in the list.
		 */
		private static int[] cacheLimits = new int[2];
		private static SslSession[] cacheHeads = new SslSession[2];
		private static int[] unusedCounts = new int[2];
		private static int[] cachedCounts = new int[2];
		
		private int peerPort;
		private static long baseTimeSeconds;
		private static int sequence;
	
		/**
		 * Marks the session invalid even when it is not listed. next and previous are left as they
		 * were, so a caller iterating the list can step on from a session it has just removed.
		 */
		static synchronized void removeFromCache(SslSession session)
		{
			session.valid = false;
			if (!session.inCache)
			{
				return;
			}
			int type = session.cacheIndex;
			--cachedCounts[type];
			if (session.refCount <= 0)
			{
				--unusedCounts[type];
			}
			if (session.previous != null)
			{
				session.previous.next = session.next;
			}
			else
			{
				cacheHeads[type] = session.next;
			}
			if (session.next != null)
			{
				session.next.previous = session.previous;
			}
			session.inCache = false;
		}
	
		/**
		 * A session without an id, or one already invalid, is removed instead of cached. A cached
		 * session gains a reference and leaves the unused count if it had none; a new one is
		 * pushed at the head with one reference.
		 */
		static synchronized void addToCache(SslSession session, SslConnection connection)
		{
		
			if ((session.sessionId == null) || !session.valid)
			{
				removeFromCache(session);
				return;
			}
			int type = session.cacheIndex;
			if (session.inCache)
			{
				if (session.refCount++ == 0)
				{
					--unusedCounts[type];
				}
			}
			else
			{
			
				if (cacheHeads[type] != null)
				{
					cacheHeads[type].previous = session;
				}
				session.next = cacheHeads[type];
				cacheHeads[type] = session;
				session.previous = null;
				session.inCache = true;
				session.refCount = 1;
				++cachedCounts[type];
			}
			connection.optionFlag = true;
		}
	
		/**
		 * Resumption needs the flag set by addToCache, mustBeValid true, and a valid, listed,
		 * unexpired session in a cache with a positive limit. Releasing the reference may push the
		 * unused count over the limit, and the pruning that follows may remove this very session,
		 * which is why valid is read again. Any failed condition removes the session.
		 */
		static synchronized boolean isResumable(SslSession session, SslConnection connection, boolean mustBeValid)
		{
			if (connection.optionFlag)
			{
				connection.optionFlag = false;
				int type = session.cacheIndex;
				if (session.valid && mustBeValid && session.inCache && (cacheLimits[type] > 0) && (System.currentTimeMillis() < session.expiryTime))
				{
					if (((--session.refCount) == 0) && ((++unusedCounts[type]) > cacheLimits[type]))
					{
						SslSession.setCacheLimit(type, cacheLimits[type]);
					}
					return session.valid;
				}
			}
			removeFromCache(session);
			return false;
		}
	
		static synchronized byte[] generateId()
		{
			byte[] bytes = new byte[16];
			// The seconds value is captured once per process, while the sequence advances on each
			// call. After the first call, ids therefore differ only by the sequence, which repeats
			// once the int counter wraps.
			if (baseTimeSeconds == 0)
			{
				baseTimeSeconds = System.currentTimeMillis() / 1000;
			}
			SsliteCrypto.writeIntBE((int) (baseTimeSeconds >>> 32), bytes, 4);
			SsliteCrypto.writeIntBE((int) baseTimeSeconds, bytes, 8);
			SsliteCrypto.writeIntBE(sequence++, bytes, 12);
			return bytes;
		}
	
		SslSession(int ownerId, byte minor, short cipherSuite, InetAddress address, int ttlMillis)
		{
			// Sessions built here belong to the SERVER_CACHE list and get a fresh id; the ttl is
			// added to the current time.
			this.cacheIndex = SERVER_CACHE;
			this.expiryTime = System.currentTimeMillis() + ttlMillis;
			this.sessionId = SslSession.generateId();
			this.cipherSuite = cipherSuite;
			this.ownerId = ownerId;
			this.peerAddress = address;
		}
	
		static synchronized SslSession findClientSession(int serverOwnerId, int maximumVersion, byte[] sessionId, int sessionIdOffset, int sessionIdLength, int extensions, int extensionsLength, int compatibilityMode, int cipherSuites, int cipherSuitesLength)
		{
			// All offsets index into the single array passed as sessionId. The first unexpired
			// SERVER_CACHE session whose id equals the bytes at sessionIdOffset decides the
			// result. It is returned only when owner and version fit and its cipher suite appears
			// between extensions and extensions + extensionsLength; otherwise null is returned
			// without checking further sessions.
			int end = extensionsLength + extensions;
			long now = System.currentTimeMillis();
			SslSession candidate = cacheHeads[SERVER_CACHE];
			while (candidate != null)
			{
				if (now >= candidate.expiryTime)
				{
					removeFromCache(candidate);
				}
				else if (candidate.sessionId.length == sessionIdLength)
				{
					byte[] id = candidate.sessionId;
					int idIndex = 0;
					int messageIndex = sessionIdOffset;
					int remaining = sessionIdLength;
					while ((--remaining >= 0) && (id[idIndex++] == sessionId[messageIndex++]))
					{
						//ignore
					}
					if (remaining < 0)
					{
						if (serverOwnerId == candidate.ownerId && maximumVersion >= candidate.version)
						{
							int position = extensions;
							do
							{
								// without compatibility mode each entry has a leading byte that must be zero
								if ((compatibilityMode != 0 || sessionId[position++] == 0) && (short) ((sessionId[position] & 0xFF) << 8 | sessionId[position + 1] & 0xFF) == candidate.cipherSuite)
								{
									if (cipherSuitesLength != 0)
									{
										// the second list has to contain a zero entry
										int index = cipherSuites;
										do
										{
											if (sessionId[index] == 0)
											{
												return candidate;
											}
											index++;
										}
										while (index != cipherSuites + cipherSuitesLength);
										return null;
									}
									return candidate;
								}
								position += 2;
							}
							while (position < end);
						}
						return null;
					}
				}
				candidate = candidate.next;
			}
			return null;
		}
	
		SslSession(int serverOwnerId, InetAddress address, int port, int ttlMillis)
		{
			// Sessions built here belong to the CLIENT_CACHE list, start with no id and remember
			// the peer port.
			this.cacheIndex = CLIENT_CACHE;
			this.expiryTime = System.currentTimeMillis() + ttlMillis;
			this.peerPort = port;
			this.ownerId = serverOwnerId;
			this.peerAddress = address;
		}
	
		static synchronized SslSession findServerSession(HandshakeConfig config, InetAddress address, int port, int ttlMillis)
		{
			// Returns the newest unexpired CLIENT_CACHE session for the same address and owner id,
			// with a port that matches or is 0 on either side, a version enabled in config and a
			// cipher suite listed there. If none fits, a new, unlisted session is returned, so the
			// result is never null.
			int count = config.suites.length;
			long now = System.currentTimeMillis();
			SslSession candidate = cacheHeads[CLIENT_CACHE];
			while (candidate != null)
			{
				if (now >= candidate.expiryTime)
				{
					removeFromCache(candidate);
				}
				else
				{
					if (((candidate.peerPort == port) || (candidate.peerPort == 0) || (port == 0)) && candidate.peerAddress.equals(address) && (config.id == candidate.ownerId) && ((candidate.version == SSL_2_VERSION) && config.ssl2Enabled || (candidate.version == SSL_3_VERSION) && config.ssl3Enabled || (candidate.version == TLS_1_VERSION) && config.tls1Enabled))
					{
						for (int i = 0; i < count; i++)
						{
							if (config.suites[i] == candidate.cipherSuite)
							{
								return candidate;
							}
						}
					}
				}
				candidate = candidate.next;
			}
			return new SslSession(config.id, address, port, ttlMillis);
		}
	
		public synchronized void invalidate()
		{
			removeFromCache(this);
		}
	
		public boolean isValid()
		{
			return valid;
		}
	
		public byte[] getId()
		{
			if (sessionId == null)
			{
				return null;
			}
			// Returns a copy so that callers cannot change the session's id array.
			return (byte[]) sessionId.clone();
		}
	
		public String getCipherSuiteName()
		{
			return HandshakeConfig.nameOf(cipherSuite);
		}
	
		public String getName()
		{
			return decode("");
		}
	
		public InetAddress getPeerAddress()
		{
			return peerAddress;
		}
	
		public Certificate2 getPeerCertificate()
		{
			return peerCertificate;
		}
	
		public Certificate2 getLocalCertificate()
		{
			return localCertificate;
		}
	
		public byte[] getMasterSecret(HandshakeConfig config)
		{
			// Only the config whose id matches the session's owner may read the secret, and it
			// receives a copy.
			if (config.id != ownerId)
			{
				throw new StoreException(1);
			}
			return (byte[]) masterSecret.clone();
		}
	
		public static final int SSL_2_VERSION = 0x200;
		public static final int SSL_3_VERSION = 0x300;
		public static final int TLS_1_VERSION = 0x301;
		public static final int CLIENT_CACHE = 0;
		public static final int SERVER_CACHE = 1;
	
		public static synchronized void setCacheLimit(int cacheIndex, int maximumCount)
		{
			if ((cacheIndex != CLIENT_CACHE && cacheIndex != SERVER_CACHE) || maximumCount < 0)
			{
				throw new StoreException(1);
			}
			// Pruning happens only when unused sessions exceed the new limit. A first pass drops
			// expired sessions and counts unreferenced ones; then a walk back from the tail, the
			// oldest end, drops unreferenced sessions until the limit holds. Example: a limit of 2
			// with four unreferenced live sessions removes the two oldest.
			if (unusedCounts[cacheIndex] > maximumCount)
			{
				SslSession session = null;
				SslSession last = null;
				long now = System.currentTimeMillis();
				int usedCount = 0;
				for (session = cacheHeads[cacheIndex]; session != null; session = session.next)
				{
					if (now >= session.expiryTime)
					{
						removeFromCache(session);
					}
					else if (session.refCount <= 0)
					{
						++usedCount;
					}
					last = session;
				}
				// drop unreferenced sessions starting from the oldest
				for (session = last; (usedCount > maximumCount) && (session != null); session = session.previous)
				{
					if (session.refCount <= 0)
					{
						removeFromCache(session);
						--usedCount;
					}
				}
				// removeFromCache has already decremented this counter, so it is set again from
				// the recount.
				if (unusedCounts[cacheIndex] != usedCount)
				{
					unusedCounts[cacheIndex] = usedCount;
				}
			}
			cacheLimits[cacheIndex] = maximumCount;
		}
	
		public static synchronized int getCacheLimit(int cacheIndex)
		{
			if (cacheIndex != CLIENT_CACHE && cacheIndex != SERVER_CACHE)
			{
				throw new StoreException(1);
			}
			return cacheLimits[cacheIndex];
		}
	
		public static synchronized int getUnusedCount(int cacheIndex)
		{
			if (cacheIndex != CLIENT_CACHE && cacheIndex != SERVER_CACHE)
			{
				throw new StoreException(1);
			}
			return unusedCounts[cacheIndex];
		}
	
		public static synchronized int getCachedCount(int cacheIndex)
		{
			if (cacheIndex != CLIENT_CACHE && cacheIndex != SERVER_CACHE)
			{
				throw new StoreException(1);
			}
			return cachedCounts[cacheIndex];
		}
	
		public int getVersion()
		{
			return version;
		}
	
		private static String decode(String t)
		{
			char[] chars = t.toCharArray();
			int length = chars.length;
			int i = 0;
			// the first character is converted before the length is checked
			do
			{
				chars[i] = (char) (chars[i] ^ ((i % 5 == 0) ? (char) (56) : (i % 5 == 1) ? (char) (56) : (i % 5 == 2) ? (char) (45) : (i % 5 == 3) ? (char) (49) : (char) (33)));
				i++;
			}
			while (i < length);
			return new String(chars);
		}
	
	}
