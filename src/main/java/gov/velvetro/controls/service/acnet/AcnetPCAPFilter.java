/*
 * Reads a libpcap capture from a named file or standard input and prints a decoded line for each
 * ACNET datagram it holds. A PCAP reader thread parses each record's Ethernet, IPv4 and UDP
 * headers. It reassembles fragmented datagrams whose UDP ports are both 6801 and hands them to the
 * main thread through a blocking queue. The main thread decodes each datagram's header into an
 * AcnetPacket, filters it by the command-line options in Config, and prints a summary line
 * followed by a protocol-specific or hex dump of the body. Static tables map node numbers to
 * names, and the static requests map carries item lengths from a printed request to the reply with
 * the same id. When the reader finishes, it interrupts the main thread so the main thread drains
 * the queue and exits.
 */
package gov.velvetro.controls.service.acnet;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class AcnetPCAPFilter {
	/**
	 * Keyed by the 16-bit header id; each value holds one length per item, recorded when a RETDAT
	 * or GETS32 request is printed. A later reply with the same id slices its body by these
	 * lengths. A newer request with the same id overwrites the entry, and no entry is ever
	 * removed. Only the main thread reads or writes this map.
	 */
	final static Map<Integer,int[]> requests = new HashMap<Integer,int[]>();
	
	/**
	 * Reader thread. The constructor reads and checks the 24-byte global header and then starts
	 * the thread. run() parses records one by one until input fails and fills the packets queue.
	 */
	static class PCAP extends Thread {
		/**
		 * One capture record. The frame is parsed as Ethernet II followed by IPv4 at fixed
		 * positions, whatever ethernetType holds. The UDP header is read immediately after the
		 * 20-byte fixed IPv4 header.
		 */
		class Packet {
			/**
			 * Record timestamp: seconds since the epoch plus microseconds. AcnetPacket turns these
			 * into a Date and a six-digit fraction.
			 */
			final int timeSecs;
			final int timeMicroSecs;
			
			/**
			 * inclLength is the number of bytes stored in the file for this record, and it decides
			 * how much is read. fullLength is only recorded.
			 */
			final int inclLength;
			final int fullLength;
			
			final byte[] dstMAC = new byte[6];
			final byte[] srcMAC = new byte[6];
			final short ethernetType;
			final int version;
			final int headerLength;
			final int serviceType;
			final int totalLength;
			final int id;
			final int protocol;
			final int headerChecksum;
			final int fragInfo;
			final boolean moreFragments;
			final int fragOffset;
			final int ttl;
			final byte[] srcAddr = new byte[4];
			final byte[] dstAddr = new byte[4];
			
			/**
			 * These stay 0 for non-UDP records and for fragments after the first, because only a
			 * first fragment carries the UDP header. run() relies on the zero ports to drop
			 * fragments whose first fragment was not seen.
			 */
			int srcPort = 0;
			int dstPort = 0;
			int udpLen = 0;
			int checksum = 0;
			/**
			 * For a first fragment, the payload is sized by the UDP length field, which includes
			 * the 8-byte UDP header. Later fragments are then copied in at their IP fragment
			 * offset, which counts from that header. data() skips the header again.
			 */
			final byte[] payload;
			
			Packet() throws IOException {
				// Each record header is 16 bytes in the same little-endian order as the global
				// header. Reading it from a channel that is already at end of input throws
				// IOException, which getNextPacket treats as the end.
				ByteBuffer buf = PCAP.this.read(16, ByteOrder.LITTLE_ENDIAN);
				timeSecs = buf.getInt();
				timeMicroSecs = buf.getInt();
				inclLength = buf.getInt();
				fullLength = buf.getInt();
				// The snap length is compared as unsigned through the mask, so a global value with
				// the top bit set does not become negative. For example, with a snap length of
				// 65535, a record claiming 70000 bytes throws IOException. That exception makes
				// getNextPacket return null, so reading stops instead of skipping the record.
				if (inclLength < 0 || (long) inclLength > (maxLengthCaptured & 0xFFFFFFFFL))
					throw new IOException("invalid packet length");
				// Network headers are big-endian, so the frame buffer uses that order for every
				// getShort below.
				buf = PCAP.this.read(inclLength, ByteOrder.BIG_ENDIAN);
				buf.get(dstMAC);
				buf.get(srcMAC);
				ethernetType = buf.getShort();
				byte verHdrLen = buf.get();
				// For example, the first IP byte 0x45 gives version 4 and headerLength 5 * 4 = 20.
				version = (verHdrLen & 0xF0) >> 4;
				headerLength = (verHdrLen & 0x0F) * 4;
				serviceType = buf.get();
				totalLength = buf.getShort() & 0xFFFF; 
				id = buf.getShort() & 0xFFFF;
				fragInfo = buf.getShort() & 0xFFFF;
				// Bit 0x2000 is the more-fragments flag, and the low 13 bits give the offset in
				// 8-byte units. For example, fragInfo 0x20B9 means more fragments follow and the
				// offset is 185 * 8 = 1480. 0x00B9 is the last fragment at that offset.
				moreFragments = (fragInfo & 0x2000) != 0;
				fragOffset = (fragInfo & 0x1FFF) * 8;
				ttl = buf.get() & 0xFF;
				protocol = buf.get() & 0xFF;
				headerChecksum = buf.getShort() & 0xFFFF;
				buf.get(srcAddr);
				buf.get(dstAddr);
				
				// IP protocol 17 is UDP. Every other protocol ends up with an empty payload.
				if (protocol == 17) {
					if (fragOffset == 0) {
						// The UDP header is only peeked. Resetting to the mark puts it back into
						// the copy below, so the payload starts with the 8 header bytes, as the
						// fragment offsets and data() both expect.
						buf.mark();
						srcPort = buf.getShort() & 0xFFFF;
						dstPort = buf.getShort() & 0xFFFF;
						udpLen = buf.getShort() & 0xFFFF;
						checksum = buf.getShort() & 0xFFFF;
						buf.reset();

						payload = new byte[udpLen];
						// The 0xBE fill marks bytes that no fragment has written yet.
						Arrays.fill(payload, (byte) 0xBE);
						// Copies only this fragment's IP payload: a total length of 1500 minus a
						// 20-byte header gives 1480 bytes, so Ethernet padding after a short frame
						// is not taken. If that count exceeds udpLen or the bytes left, the
						// exception skips the record through getNextPacket.
						buf.get(payload, 0, totalLength - headerLength);
					} else {
						// A later fragment keeps the IP payload the record carries, without
						// Ethernet padding after it.
						payload = new byte[Math.min(buf.remaining(), totalLength - headerLength)];
						buf.get(payload);
					}
				} else {
					// A non-UDP record has ports 0, so run() discards it unless its IP id matches
					// a fragment waiting in fragMap.
					payload = new byte[0];
				}
			}
			
			/**
			 * Returns a view that shares payload and skips the 8-byte UDP header. It starts
			 * big-endian, which is the order AcnetPacket relies on for its first reads. A payload
			 * shorter than 8 bytes makes wrap throw.
			 */
			ByteBuffer data() {
				return ByteBuffer.wrap(payload, 8, payload.length - 8);
			}
		}

		final FileChannel fileChan;
		/**
		 * Read little-endian from the first four bytes, so only files that store the magic in that
		 * order are accepted.
		 */
		final int magicNumber;
		
		final short majorVer;
		final short minorVer;
		final int timeCorrection;
		final int timeAccuracy;
		/**
		 * The snap length from the global header. Packet uses it as the upper bound for each
		 * record's stored length.
		 */
		final int maxLengthCaptured;
		final int dataLinkType;
		
		/**
		 * Holds first fragments waiting for the rest of their datagram, keyed only by IP id. The
		 * address and protocol check in run() separates ids reused by other hosts. Only the reader
		 * thread uses this map.
		 */
		final Map<Integer,Packet> fragMap = new HashMap<Integer,Packet>();
		/**
		 * Unbounded hand-off from the reader thread to main. offer() therefore never blocks or
		 * fails, and main's take() blocks until a datagram or the final interrupt arrives.
		 */
		final LinkedBlockingQueue<Packet> packets = new LinkedBlockingQueue<Packet>();

		/**
		 * Recorded so run() can interrupt the thread that built this reader, which is how main
		 * learns that input has ended.
		 */
		final Thread callingThread;
		
		PCAP(FileInputStream in) throws IOException {
			fileChan = in.getChannel();
			
			// 0xa1b2c3d4 is the standard libpcap magic number. A file written in the opposite byte
			// order yields a different value here and is rejected with an IOException, which main
			// reports on standard error.
			magicNumber = read(4, ByteOrder.LITTLE_ENDIAN).getInt();
			if (magicNumber != 0xa1b2c3d4)
				throw new IOException("not a PCAP file format");
			
			// The remaining 20 bytes of the 24-byte global header.
			final ByteBuffer buf = read(20, ByteOrder.LITTLE_ENDIAN);
			majorVer = buf.getShort();
			minorVer = buf.getShort();
			timeCorrection = buf.getInt();
			timeAccuracy = buf.getInt();
			maxLengthCaptured = buf.getInt();
			dataLinkType = buf.getInt();
			
			// All final fields are assigned before start(), and start() makes them visible to the
			// new thread. Any field that run() reads must also be set before this point.
			callingThread = Thread.currentThread();
			start();
		}
		
		/**
		 * Reassembles fragmented UDP datagrams by IP id. A first fragment with more to follow
		 * waits in fragMap. Later fragments with the same id, addresses and protocol are copied
		 * in at their byte offset, and the one with the more-fragments bit clear completes the
		 * datagram and queues it. Fragments that arrive before their first fragment have ports 0
		 * and are dropped. If the last fragment arrives before a middle one, the datagram is
		 * queued with the gap still holding 0xBE bytes.
		 */
		public void run() {
			Packet nextPacket;
			while ((nextPacket = getNextPacket()) != null) {
				// For example, a first fragment with udpLen 2008 waits here under its id. A later
				// fragment with offset 1480 and 528 payload bytes fills positions 1480 to 2007 of
				// the waiting array.
				Packet p = fragMap.get(nextPacket.id);
				// Another host's packet with the same id is not a fragment of it.
				if (p != null && !(Arrays.equals(p.srcAddr, nextPacket.srcAddr) && Arrays.equals(p.dstAddr, nextPacket.dstAddr) && p.protocol == nextPacket.protocol))
					p = null;
				
				if (p != null) {
					// The copy goes at the fragment's byte offset into the waiting datagram's
					// array. Non-first fragments have payloads trimmed of Ethernet padding, so
					// they fit exactly.
					System.arraycopy(nextPacket.payload, 0, p.payload, nextPacket.fragOffset, nextPacket.payload.length);
					// Removing the entry before queueing lets the same IP id start a new datagram
					// later.
					if (!nextPacket.moreFragments) {
						fragMap.remove(nextPacket.id);
						packets.offer(p);
					}
				} else if (nextPacket.srcPort == 6801 && nextPacket.dstPort == 6801) {
					if (nextPacket.moreFragments)
						fragMap.put(nextPacket.id, nextPacket);
					else {
						packets.offer(nextPacket);
					}
				}
			}
			
			// Every record has been offered before this interrupt, so main sees the complete queue
			// once it notices the interrupt.
			callingThread.interrupt();
		}
		
		/**
		 * A single FileChannel read may return fewer bytes than asked, as it can on a pipe. The
		 * loop therefore keeps reading until the buffer is full. End of input before that point
		 * throws IOException with no message. flip() rewinds the buffer so the caller reads from
		 * its first byte.
		 */
		ByteBuffer read(int size, ByteOrder order) throws IOException {
			ByteBuffer buf = ByteBuffer.allocate(size).order(order);
			while (buf.remaining() > 0) {
				if (fileChan.read(buf) == -1)
					throw new IOException();
			}
			buf.flip();
			return buf;
		}
		
		/**
		 * A record whose frame cannot be parsed is skipped. Any other failure returns null and
		 * stops the reader, whether it is a clean end of input or a truncated last record.
		 */
		Packet getNextPacket() {
			// The failed record's bytes were already consumed by read(), so the next attempt
			// starts at the following record header.
			while (true) {
				try {
					return new Packet();
				} catch (RuntimeException ex) {
					// skip this record
				} catch (Exception ex) {
					return null;
				}
			}
		}
	}

	/**
	 * Node numbers, paired by index with nodeNames. The static initializer below reads nodeNames
	 * at each index of this array, so nodeNames must be at least as long.
	 */
	final static int[] nodes = new int[] { 3333, 3074, 2513, 3491, 3177, 3086, 3018, 2852, 2752,
			3423, 3410, 3483, 3350, 3421, 3358, 3397, 3303, 3367, 3482, 4176, 2916, 2703, 2848,
			3381, 3175, 2557, 2602, 4175, 4174, 4173, 4172, 4171, 4170, 4169, 4168, 4167, 3481,
			4166, 3380, 3335, 4165, 4164, 4163, 4162, 4161, 4160, 4159, 4158, 4157, 3480, 4156,
			2819, 2820, 3449, 4155, 4154, 4153, 4152, 4151, 4150, 3085, 4149, 4148, 2523, 4147,
			3479, 4146, 2835, 3036, 4145, 4144, 4143, 4142, 4141, 4140, 4139, 4138, 2864, 4137,
			3478, 4136, 3285, 3467, 2859, 3308, 2950, 4135, 4134, 4133, 4132, 3193, 4131, 4130,
			3212, 4129, 3029, 4128, 4127, 4126, 2821, 2562, 2847, 3098, 3466, 2858, 4125, 4124,
			4123, 4122, 4121, 4120, 4119, 4118, 4117, 3147, 4116, 2919, 3465, 2792, 4115, 4114,
			4113, 4112, 3535, 4111, 4110, 4109, 4108, 4107, 4106, 3104, 2451, 3455, 3362, 3043,
			2659, 3419, 4105, 4104, 4103, 4102, 3049, 4101, 4100, 4099, 4098, 4097, 3420, 3447,
			2922, 3446, 3048, 3445, 2658, 2537, 2855, 3014, 3131, 3418, 2630, 3135, 2436, 2476,
			2435, 2481, 2657, 2856, 3284, 2456, 3283, 2433, 3282, 3384, 2432, 3281, 2431, 3280,
			2430, 3279, 2429, 3278, 2428, 2992, 3277, 2427, 2989, 3276, 2426, 3002, 3275, 3001,
			3000, 2983, 2982, 3415, 3512, 2981, 2781, 3319, 2425, 3318, 2424, 3007, 2865, 2423,
			2656, 2662, 3300, 2710, 2449, 2421, 2918, 2420, 2702, 2440, 2509, 2419, 2980, 2458,
			2979, 2736, 2457, 2978, 2629, 2418, 2977, 2417, 2976, 2975, 2974, 2738, 2706, 2973,
			2885, 2705, 2972, 2704, 3414, 3487, 2971, 3486, 2671, 2711, 2898, 2655, 2737, 2993,
			2970, 2543, 2969, 2410, 2968, 2416, 2967, 2455, 2966, 2965, 2964, 2963, 2962, 3413,
			2961, 2790, 2654, 2577, 2800, 3393, 3045, 3026, 3025, 3024, 2791, 2926, 2960, 3372,
			2959, 2958, 2942, 2941, 2940, 2837, 2939, 2938, 2937, 2936, 3012, 3346, 255, 3345,
			3215, 2452, 2669, 2999, 2414, 2540, 2754, 2631, 2802, 2991, 2717, 2715, 2408, 2935,
			2934, 3511, 2933, 2785, 3506, 2932, 3510, 2931, 3509, 2930, 3508, 2929, 2827, 3507,
			2928, 3504, 2927, 4610, 3124, 3503, 3664, 2644, 3477, 3476, 2831, 2603, 3475, 2598,
			3663, 3662, 3661, 3660, 3659, 3658, 3657, 3656, 3655, 3654, 2808, 3219, 2872, 3218,
			3217, 3216, 2597, 2586, 2925, 3653, 3652, 3651, 3650, 3649, 3648, 3647, 3646, 3645,
			2896, 3644, 3153, 3082, 3357, 3223, 3643, 3642, 3641, 3640, 3351, 3639, 3224, 3638,
			3637, 3636, 3635, 3017, 3634, 2581, 2568, 2573, 3078, 3326, 2512, 2920, 2921, 3226,
			3633, 3632, 3108, 3631, 3630, 3629, 3628, 3627, 3385, 3626, 3625, 3624, 3325, 3431,
			3324, 3323, 3460, 3107, 3341, 2755, 2753, 3623, 2716, 3622, 3621, 2714, 3620, 3222,
			2713, 3619, 3232, 2696, 3618, 3617, 3616, 3615, 3614, 2946, 2901, 2700, 2699, 2995,
			2405, 2404, 2510, 2697, 2667, 2666, 3613, 3612, 3611, 2587, 2661, 3610, 2574, 2660,
			3609, 2484, 3608, 2483, 3607, 3606, 3605, 3604, 2854, 3199, 2590, 3198, 3197, 3196,
			2503, 3307, 3312, 3426, 2552, 3422, 3336, 3360, 3603, 3602, 3601, 3600, 2575, 3599,
			2712, 3598, 3597, 3596, 3595, 3071, 3594, 3195, 3192, 2489, 2492, 2491, 2490, 3365,
			2502, 3221, 2496, 2495, 2833, 2789, 3191, 3190, 3189, 3188, 3187, 2787, 2529, 3220,
			3298, 3186, 3185, 3184, 3183, 2522, 3310, 3084, 2839, 3329, 3182, 3181, 3432, 3178,
			3309, 3427, 3106, 3173, 2648, 2624, 3388, 3404, 2625, 3436, 2741, 3442, 2743, 3058,
			3301, 3052, 2746, 2735, 2761, 2734, 2733, 3526, 2732, 2731, 2730, 2729, 2728, 2807,
			2727, 2486, 2750, 2521, 2909, 2866, 2701, 2698, 2626, 2675, 3370, 2674, 2726, 2673,
			3229, 2725, 2672, 2724, 2756, 2723, 2722, 2721, 2720, 2719, 2718, 3517, 2515, 3205,
			3353, 3206, 3470, 2695, 2846, 3079, 2844, 2693, 2843, 2842, 2841, 3376, 3920, 3441,
			3919, 3918, 3917, 3916, 3915, 3204, 3914, 3913, 3912, 3911, 3910, 4361, 4360, 4359,
			4358, 3354, 4357, 4356, 3552, 4355, 3551, 4354, 3550, 4353, 3502, 3909, 3908, 3907,
			2539, 3906, 3905, 3203, 3904, 3903, 3902, 3901, 3900, 3501, 3500, 3499, 3498, 3157,
			3497, 2623, 3496, 3549, 3548, 3547, 3546, 3899, 3593, 3898, 3592, 3897, 3591, 3896,
			3590, 3895, 3589, 3202, 3894, 3588, 3893, 3587, 3892, 2530, 3586, 3891, 2871, 3585,
			3890, 2853, 3443, 3287, 3545, 2663, 3544, 3543, 3289, 3542, 3541, 3540, 3539, 3004,
			3538, 3537, 3536, 3889, 2838, 3888, 3148, 3887, 3886, 3885, 3201, 3884, 3883, 3882,
			3881, 3880, 2637, 3533, 3154, 3532, 3531, 3530, 3494, 3529, 3155, 3528, 2776, 3314,
			2906, 2775, 2519, 2444, 3879, 2443, 3878, 2749, 2442, 3877, 3876, 2860, 3875, 3200,
			3874, 2745, 3873, 2622, 3872, 3299, 3871, 3429, 3870, 2413, 2774, 2772, 2771, 2770,
			2769, 3493, 3343, 2768, 2915, 2767, 2407, 2766, 2691, 2765, 2690, 2689, 2688, 2687,
			2686, 2485, 3869, 2409, 2685, 3868, 2684, 3867, 3866, 3865, 3864, 3863, 3862, 2694,
			3861, 3860, 2764, 2514, 2763, 3327, 2762, 2550, 2549, 3492, 2548, 3073, 2547, 2683,
			2546, 2757, 3387, 2504, 2692, 2682, 2681, 2680, 2679, 2678, 2677, 3859, 2676, 3858,
			3857, 3856, 3855, 3854, 3853, 3852, 3851, 3850, 3391, 3461, 3386, 2988, 3849, 3338,
			3848, 3069, 3847, 3068, 3846, 3067, 2814, 3845, 3066, 3844, 3065, 3843, 3064, 3842,
			3063, 3841, 3062, 2605, 3070, 3103, 2813, 3515, 2579, 2773, 3227, 3411, 3137, 3490,
			3396, 2643, 4609, 2812, 2913, 3514, 3395, 3513, 2862, 3134, 3133, 3132, 2642, 2439,
			2914, 2908, 2811, 2911, 3075, 3101, 2411, 2567, 3130, 3433, 3128, 2641, 2810, 3127,
			2406, 2897, 3448, 2951, 3451, 3122, 2640, 2795, 2533, 2805, 2809, 2520, 2668, 2487,
			3142, 2799, 2794, 3454, 3434, 3364, 3117, 2639, 2653, 3488, 2948, 3116, 3115, 3114,
			3113, 2638, 3559, 3558, 3557, 3556, 3555, 3485, 3554, 3484, 3553, 2558, 3330, 3334,
			3408, 3306, 2836, 4611, 3035, 3456, 3210, 3209, 2905, 3208, 3207, 3047, 2784, 2528,
			2806, 3039, 3111, 3180, 3366, 3392, 3230, 2472, 2884, 2651, 2650, 2649, 2996, 2571,
			2535, 2801, 2895, 2635, 2822, 3352, 2578, 3474, 3473, 3457, 3472, 3471, 3322, 3040,
			2783, 2446, 3008, 2815, 3055, 2985, 2902, 2984, 2957, 2882, 3527, 2881, 3444, 2880,
			2879, 2878, 2877, 2876, 2544, 3059, 3057, 3056, 2607, 2849, 2563, 3054, 3053, 2904,
			2863, 2646, 3011, 2870, 3464, 2604, 3373, 3228, 2591, 3469, 3268, 3267, 3266, 3265,
			3264, 3263, 3262, 2582, 3261, 3260, 3041, 3259, 2580, 3258, 2576, 3257, 2566, 2817,
			2845, 2832, 2545, 2412, 2917, 2633, 3430, 3042, 3463, 2900, 2861, 2585, 2994, 2526,
			3121, 3129, 2786, 2947, 3369, 2823, 3144, 2617, 2554, 2553, 2505, 2536, 3347, 2788,
			2556, 3425, 3459, 3344, 2616, 3005, 2614, 2751, 2739, 2555, 3156, 3037, 3015, 3010,
			3424, 2480, 3458, 3080, 2482, 2867, 2613, 3317, 2987, 3240, 3083, 3239, 3238, 3237,
			3236, 3235, 3234, 3233, 2998, 2606, 3290, 2986, 2956, 2955, 2954, 2953, 2952, 2612,
			2945, 2944, 2943, 2527, 2542, 3046, 2611, 2595, 4432, 2636, 3302, 3378, 3304, 3383,
			2584, 2610, 2599, 2561, 3453, 4431, 4430, 4429, 4428, 3020, 4427, 4426, 2534, 4425,
			2516, 4424, 4423, 4422, 3109, 3403, 2990, 3505, 2559, 2868, 3120, 3126, 3125, 3119,
			2782, 2798, 2797, 2796, 3452, 4421, 4420, 4419, 4418, 2645, 4417, 2618, 4416, 4415,
			4414, 4413, 3152, 4412, 3028, 3149, 3087, 2887, 2886, 3100, 4411, 4410, 4409, 2830,
			4408, 4407, 4406, 4405, 4404, 4403, 4402, 2910, 2873, 2826, 4401, 4400, 4399, 4398,
			4397, 4396, 4395, 4394, 4393, 4392, 3061, 2570, 3368, 3231, 3297, 3296, 3295, 3044,
			2532, 2531, 2634, 4391, 4390, 4389, 4388, 4387, 2803, 3355, 4386, 4385, 4384, 4383,
			4382, 3294, 3293, 3292, 3489, 3274, 3273, 3272, 3271, 3389, 3270, 3269, 3256, 2569,
			2538, 3174, 3172, 4381, 3112, 4380, 4379, 4378, 4377, 3401, 4376, 3400, 4375, 3060,
			3399, 4374, 3398, 4373, 4372, 3255, 3254, 3253, 3252, 3251, 3340, 3250, 3249, 2609,
			3248, 3247, 3246, 2608, 3416, 4371, 4370, 4369, 4368, 4367, 2818, 4366, 4365, 4364,
			4363, 4362, 3245, 3516, 3244, 2857, 3243, 3242, 3241, 3170, 3316, 3169, 3168, 3167,
			3166, 3412, 3359, 3468, 2507, 2506, 2828, 3118, 3165, 3164, 3163, 3162, 3161, 3160,
			3159, 3097, 3096, 3095, 3462, 3105, 3094, 3093, 3092, 3091, 3090, 2448, 3033, 2780,
			3032, 3031, 2518, 3030, 3021, 3361, 3409, 2565, 3158, 3305, 2501, 2500, 2499, 2498,
			2497, 2494, 2511, 3023, 3313, 2478, 2740, 2477, 2467, 2475, 2474, 2473, 2464, 3356,
			2438, 2415, 2422, 2479, 2779, 2997, 3534, 2437, 2471, 2470, 2469, 2468, 2450, 2466,
			2465, 3081, 2793, 2632, 2883, 3377, 3051, 2778, 2829, 2748, 2747, 2744, 2875, 3406,
			3405, 3440, 3439, 3438, 3437, 3348, 2894, 3050, 3099, 3077, 3076, 2583, 2517, 2824,
			2621, 3171, 2851, 3034, 3320, 3311, 3288, 3435, 3150, 2850, 3371, 2888, 2889, 2588,
			2525, 2524, 3006, 3145, 2551, 3225, 3213, 3563, 2949, 3562, 3561, 2890, 3560, 2891,
			2892, 2620, 2652, 2596, 2647, 2893, 3394, 3214, 2840, 3146, 2742, 2709, 2708, 2707,
			2874, 2834, 2758, 2441, 2804, 2619, 3349, 2459, 2825, 3495, 3141, 3211, 3151, 2592,
			2627, 2907, 2664, 2903, 3402, 3567, 3566, 3565, 3564, 2541, 2628, 3123, 2912, 2923,
			3102, 2777, 3088, 3428, 2447, 2445, 3022, 2593, 2493, 2488, 2434, 2463, 2462, 2461,
			2460, 3379, 2453, 3016, 3342, 3450, 3003, 3139, 3138, 2924, 2454, 3390, 2759, 3291,
			3179, 2760, 3374, 3140, 2508, 3019, 2869, 2601, 3013, 3176, 3143, 3194, 3136 };

	/**
	 * Names padded to six characters. The padding is trimmed when they are stored in nodeMap.
	 */
	final static String[] nodeNames = new String[] { "ACLDEV", "AP1002", "AP1001", "CLX29E",
			"UBLM30", "SYBPMP", "MUONFE", "HWRRFI", "TRFTS ", "VACAVE", "MUCOOL", "DBPM60",
			"NVTBPS", "TIMEAV", "SETSDB", "CLX28E", "CMLLD ", "BOOCOL", "DBPM50", "CLX280",
			"BLMW2 ", "BLMW1 ", "NMLVAC", "CLX27E", "UBLM10", "CMSDEV", "RTAIDE", "CLX279",
			"CLX278", "CLX277", "CLX276", "CLX275", "CLX274", "CLX273", "CLX272", "CLX271",
			"DBPM40", "CLX270", "CLX26E", "MISWIC", "CLX269", "CLX268", "CLX267", "CLX266",
			"CLX265", "CLX264", "CLX263", "CLX262", "CLX261", "DBPM30", "CLX260", "MT2   ",
			"MT1   ", "DLE51A", "CLX259", "CLX258", "CLX257", "CLX256", "CLX255", "CLX254",
			"LRHVAC", "CLX253", "CLX252", "MS4   ", "CLX251", "DBPM20", "CLX250", "R3VIPM",
			"MRF   ", "CLX249", "CLX248", "CLX247", "CLX246", "CLX245", "CLX244", "CLX243",
			"CLX242", "IPMCNT", "CLX241", "DBPM10", "CLX240", "NMLOPC", "CLX59E", "MDFBI ",
			"NBEAM ", "MDB325", "CLX239", "CLX238", "CLX237", "CLX236", "MBLMP1", "CLX235",
			"CLX234", "BLLTEK", "CLX233", "LOXIAS", "CLX232", "CLX231", "CLX230", "IPMCN2",
			"HELEN ", "RAMPMT", "INSTES", "CLX58E", "FRIGSY", "CLX229", "CLX228", "CLX227",
			"CLX226", "CLX225", "CLX224", "CLX223", "CLX222", "CLX221", "VLOGV ", "CLX220",
			"BLML13", "CLX57E", "IBPMAL", "CLX219", "CLX218", "CLX217", "CLX216", "CMCTST",
			"CLX215", "CLX214", "CLX213", "CLX212", "CLX211", "CLX210", "BIGSAV", "IRM5E8",
			"CLX56E", "DBSETS", "NBPM6S", "APAB60", "MTNRNG", "CLX209", "CLX208", "CLX207",
			"CLX206", "NBPM6N", "CLX205", "CLX204", "CLX203", "CLX202", "CLX201", "CLX55E",
			"LIP63E", "BLM8GV", "LIP63D", "NBPM65", "LIP63C", "APAB50", "RRCOLL", "NMLLEC",
			"A0LLRF", "AP0TOR", "CLX54E", "RWLOSS", "RBPMTS", "LIP62F", "LIP62E", "LIP62D",
			"LIP62C", "APAB40", "MEBIT1", "MIRFCA", "LIP628", "MIRFC9", "LIP627", "MIRFC8",
			"RFSTAT", "LIP626", "MIRFC7", "LIP625", "MIRFC6", "LIP624", "MIRFC5", "LIP623",
			"MIRFC4", "LIP622", "DUE47 ", "MIRFC3", "LIP621", "DUE46 ", "MIRFC2", "LIP620",
			"DUE45 ", "MIRFC1", "DUE44 ", "DUE43 ", "DUE42 ", "DUE41 ", "CLX53E", "STCLRF",
			"DUE40 ", "MU2EHB", "RBPMT2", "LIP61E", "RBPMT1", "LIP61C", "BHV101", "NMLLD1",
			"LIP61B", "APAB30", "LIP61A", "NMGWIL", "IRM5AE", "LIP619", "LIP617", "BLML3 ",
			"LIP616", "IRM5AA", "LIP615", "FRIGNF", "LIP614", "DUE39 ", "LIP613", "DUE38 ",
			"MIRFAS", "LIP612", "DUE37 ", "RELOSS", "LIP611", "DUE36 ", "LIP610", "DUE35 ",
			"DUE34 ", "DUE33 ", "MIRFAN", "IRM5A9", "DUE32 ", "PYTHON", "IRM5A8", "DUE31 ",
			"IRM5A7", "CLX52E", "NMLBP3", "DUE30 ", "NMLBP2", "IRM5A2", "IRM5A0", "FRIGMU",
			"APAB20", "MIRFAC", "R4HIPM", "DUE29 ", "LIP603", "DUE28 ", "LIP602", "DUE27 ",
			"LIP601", "DUE26 ", "LIP600", "DUE25 ", "DUE24 ", "DUE23 ", "DUE22 ", "DUE21 ",
			"CLX51E", "DUE20 ", "UPMM60", "APAB10", "LFBI  ", "STATES", "CHLOAC", "MI4   ",
			"MI3   ", "MI2   ", "MI1   ", "GUNMOD", "M3VIPM", "DUE19 ", "DVMTST", "DUE18 ",
			"DUE17 ", "DUE16 ", "DUE15 ", "DUE14 ", "HHMOTR", "DUE13 ", "DUE12 ", "DUE11 ",
			"DUE10 ", "STATEA", "VIRT02", "MCAST ", "VIRT01", "LLN1  ", "NML65D", "NML65C",
			"NML65B", "NML65A", "RBEX  ", "NML659", "PRBDEV", "NML658", "NML657", "NML656",
			"NML655", "NML654", "DUE09 ", "DUE08 ", "DPM08 ", "DUE07 ", "ANUB  ", "DPM07 ",
			"DUE06 ", "DPM06 ", "DUE05 ", "DPM05 ", "DUE04 ", "DPM04 ", "DUE03 ", "MESON ",
			"DPM03 ", "DUE02 ", "DPM02 ", "DUE01 ", "VCLX4 ", "PMAG  ", "DPM01 ", "CLX80 ",
			"TLGTST", "TBPM4 ", "TBPM3 ", "SRFMPS", "TBPM2 ", "TBPM0 ", "CENTRY", "CLX79 ",
			"CLX78 ", "CLX77 ", "CLX76 ", "CLX75 ", "CLX74 ", "CLX73 ", "CLX72 ", "CLX71 ",
			"CLX70 ", "IBPM8E", "IBPM8D", "YOUJX2", "IBPM8C", "IBPM8B", "IBPM8A", "CENTRA",
			"QXRTEV", "BLPM1 ", "CLX69 ", "CLX68 ", "CLX67 ", "CLX66 ", "CLX65 ", "CLX64 ",
			"CLX63 ", "CLX62 ", "CLX61 ", "YOUJVX", "CLX60 ", "PLCFE ", "MI8CL1", "MIEFFS",
			"IBPM6S", "CLX59 ", "CLX58 ", "CLX57 ", "CLX56 ", "BOOLOS", "CLX55 ", "IBPM6N",
			"CLX54 ", "CLX53 ", "CLX52 ", "CLX51 ", "MI    ", "CLX50 ", "AP5001", "MCR03 ",
			"MCR02 ", "CDFBLM", "BBPL24", "MCR01 ", "BLME2 ", "BLME1 ", "MCTF  ", "CLX49 ",
			"CLX48 ", "EVENTS", "CLX47 ", "CLX46 ", "CLX45 ", "CLX44 ", "CLX43 ", "EVENTN",
			"CLX42 ", "CLX41 ", "CLX40 ", "BBPL18", "EVENTH", "BBPL15", "BBPL12", "DLE19A",
			"CLX3A ", "BOOVAC", "IRM599", "IRM597", "CLX39 ", "IRM595", "CLX38 ", "CLX37 ",
			"IRM593", "CLX36 ", "IBPM50", "IRM592", "CLX35 ", "BL4IPM", "IRM591", "CLX34 ",
			"CLX33 ", "CLX32 ", "CLX31 ", "CLX30 ", "UCDHIN", "BBPL06", "IRM58E", "IRM58D",
			"NMLRFI", "IRM58C", "IRM58A", "IOWA  ", "IRM588", "IRM587", "IRM586", "CLX29 ",
			"CLX28 ", "CLX27 ", "NODES ", "IRM583", "CLX26 ", "IBPM40", "IRM582", "CLX25 ",
			"IRM581", "CLX24 ", "IRM580", "CLX23 ", "CLX22 ", "CLX21 ", "CLX20 ", "NMLRF1",
			"TBLMF4", "F16TOR", "TBLMF3", "TBLMF2", "TBLMF1", "IRM57A", "PXE691", "PXE690",
			"HTSLRF", "TSTMOD", "MUON02", "MUON01", "MIRROR", "CLX19 ", "CLX18 ", "CLX17 ",
			"CLX16 ", "IBPM30", "CLX15 ", "IRM571", "CLX14 ", "CLX13 ", "CLX12 ", "CLX11 ",
			"M4HIPM", "CLX10 ", "TBLME4", "TBLME1", "IRM56E", "IRM56C", "IRM56B", "IRM56A",
			"DPMOAC", "IRM568", "IBPM20", "IRM562", "IRM561", "ADGP06", "FRIGBR", "TBLMD4",
			"TBLMD3", "TBLMD2", "TBLMD1", "TBLMD0", "BLME2P", "BLRFDS", "IBPM10", "NMLHOM",
			"TBLMC4", "TBLMC3", "TBLMC2", "TBLMC1", "BLME1P", "BLRFD4", "BLRFD3", "BLRFD2",
			"NMLBBM", "TBLMB4", "TBLMB3", "NUM121", "TBLMB0", "FCLLRF", "NUM118", "CACHE ",
			"TBLMA0", "VMEJEF", "PAN   ", "WEATHR", "JFTEST", "MILLRF", "NUM101", "QXRMI ",
			"DLE47A", "MIRF20", "MPSINT", "CMLLRF", "UCDNML", "MIRF19", "MIRF18", "DLE10A",
			"MIRF17", "MIRF16", "DLE46A", "MIRF15", "MIRF14", "MIRF13", "MIRF12", "MIRF11",
			"RTBTS ", "MIRF10", "IRM509", "BRF99 ", "TEVAC ", "CTL040", "RBPMAL", "BCP676",
			"BCP675", "MECAR ", "BCP674", "PIPOPC", "BCP673", "MIRF09", "BCP672", "ADRFSC",
			"MIRF08", "BCP671", "MIRF07", "BCP670", "MIRF06", "MIRF05", "MIRF04", "MIRF03",
			"MIRF02", "MIRF01", "SRSD  ", "CTL031", "MBLM6S", "MACSET", "MBLM6N", "DLE44A",
			"BRFVCW", "FRIGF ", "CTL01L", "FRIGD ", "BRFVCE", "FRIGC ", "FRIGB ", "FRIGA ",
			"JIMTST", "CLX180", "DLE43A", "CLX179", "CLX178", "CLX177", "CLX176", "CLX175",
			"MBLM50", "CLX174", "CLX173", "CLX172", "CLX171", "CLX170", "TCP9  ", "TCP8  ",
			"TCP7  ", "TCP6  ", "MIBLMS", "TCP5  ", "TCP4  ", "PRAC56", "TCP3  ", "PRAC55",
			"TCP2  ", "PRAC54", "TCP1  ", "PRAC53", "CLX169", "CLX168", "CLX167", "FWDSET",
			"CLX166", "CLX165", "MBLM40", "CLX164", "CLX163", "CLX162", "CLX161", "CLX160",
			"PRAC49", "PRAC48", "PRAC47", "PRAC46", "TSTSOC", "PRAC45", "IPMBR ", "PRAC44",
			"PRAC43", "PRAC42", "PRAC41", "PRAC40", "CLX159", "CLX9  ", "CLX158", "CLX8  ",
			"CLX157", "CLX7  ", "CLX156", "CLX6  ", "CLX155", "CLX5  ", "MBLM30", "CLX154",
			"CLX4  ", "CLX153", "CLX3  ", "CLX152", "R60CSC", "CLX2  ", "CLX151", "OTISVW",
			"CLX1  ", "CLX150", "NMLHEC", "DLE40B", "DLE40A", "PRAC39", "LIP590", "PRAC38",
			"PRAC37", "PWRMTR", "PRAC36", "PRAC35", "PRAC34", "PRAC33", "STCRFI", "PRAC32",
			"PRAC31", "PRAC30", "CLX149", "HABANE", "CLX148", "SETS  ", "CLX147", "CLX146",
			"CLX145", "MBLM20", "CLX144", "CLX143", "CLX142", "CLX141", "CLX140", "AILAB ",
			"PRAC27", "UPMF27", "PRAC26", "PRAC25", "PRAC24", "CLX49E", "PRAC23", "UPMF23",
			"PRAC22", "PRAC21", "INTDEV", "ESBHRM", "PRAC20", "TCLK  ", "BRF22 ", "CLX139",
			"BRF21 ", "CLX138", "TRF07 ", "BRF20 ", "CLX137", "CLX136", "MU3HRM", "CLX135",
			"MBLM10", "CLX134", "TRF03 ", "CLX133", "MWMTA ", "CLX132", "HNSPLC", "CLX131",
			"RCYSCH", "CLX130", "LIP572", "PRAC18", "PRAC17", "PRAC16", "PRAC15", "PRAC14",
			"CLX48E", "RON42 ", "PRAC13", "RON41 ", "PRAC12", "BRF19 ", "PRAC11", "BRF18 ",
			"PRAC10", "BRF17 ", "BRF16 ", "BRF15 ", "BRF14 ", "BRF13 ", "BRF12 ", "CLX129",
			"LIPTST", "BRF11 ", "CLX128", "BRF10 ", "CLX127", "CLX126", "CLX125", "CLX124",
			"CLX123", "CLX122", "BRFICW", "CLX121", "CLX120", "PRAC09", "LLRF1 ", "PRAC08",
			"FETEST", "PRAC07", "PRAC06", "PRAC05", "CLX47E", "PRAC04", "MWMS1 ", "PRAC03",
			"BRF09 ", "PRAC02", "BRF08 ", "SYNTHE", "PRAC01", "BRFICE", "BRF07 ", "BRF06 ",
			"BRF05 ", "BRF04 ", "BRF03 ", "BRF02 ", "CLX119", "BRF01 ", "CLX118", "CLX117",
			"CLX116", "CLX115", "CLX114", "CLX113", "CLX112", "CLX111", "CLX110", "BOOOAC",
			"CLX46E", "TRREC ", "IDAMP ", "CLX109", "FGATE ", "CLX108", "BULB08", "CLX107",
			"BULB07", "CLX106", "BULB06", "RTPM60", "CLX105", "BULB05", "CLX104", "BULB04",
			"CLX103", "BULB03", "CLX102", "BULB02", "CLX101", "BULB01", "TVLLD ", "MIEXTP",
			"CLXSRV", "RTPM50", "P2ITBT", "TBLM1 ", "LLN   ", "IBEAMT", "REMOTE", "TBPMF3",
			"CLX44E", "CONSAR", "RBPM60", "IOC1  ", "RTPM40", "PXIC21", "P2ITB2", "CONSAD",
			"P2ITB1", "IED   ", "TBPME4", "TBPME3", "TBPME2", "RBPM50", "LIP51A", "PXIC16",
			"NM2RFI", "RTPM30", "PXIC13", "IOTATS", "LIP513", "LIP512", "MFBI  ", "TBPMD4",
			"CLX42E", "TBPMD2", "RBPM40", "RTPM20", "IOTASR", "LIP504", "NMLB  ", "LINBPM",
			"NMLA  ", "CLX41E", "TBPMC1", "RBPM30", "SWICT ", "D17TG1", "MI60SB", "RTPM10",
			"MS3CL1", "MES653", "MES652", "MONITR", "MI60S3", "MI60S2", "CLX40E", "PHIDGT",
			"SRFILE", "TBPMB0", "RBPM20", "E906MW", "NMLTRG", "HTSRFI", "TBPMA4", "TBPMA3",
			"TBPMA2", "TBPMA1", "RBPM10", "CMSOP8", "CMSOP7", "CMSOP6", "CMSOP5", "CMSOP4",
			"NMLTR3", "CMSOP3", "NMLTR2", "CMSOP2", "CMSOP1", "NMGLRF", "SRFLPR", "EPICS ",
			"LPMTMR", "PBCOOL", "CLX73I", "NWAVAC", "CLX73E", "CLKSV3", "CLKSV2", "ECBPMD",
			"CLKSV1", "CLKSV0", "ECBPMA", "NMLTOR", "MWT52 ", "MI60NB", "LBEAM ", "MJRROR",
			"CMTSPW", "MIWIRS", "MIMISC", "IOTALM", "NUMIHS", "MWIRE5", "MWIRE3", "MWIRE2",
			"MWIRE1", "NUMIHN", "MWIRE0", "MI52SP", "XTBPM1", "MWF2P3", "BBPMTS", "LEBIT1",
			"BRFOAC", "TFBI  ", "CMLRFD", "CMLRFC", "DLE07A", "CMLRFB", "CMLRFA", "BBPMT2",
			"NBPB65", "MI30TO", "BRF2H1", "HINSMC", "CMTSMC", "NMLWPM", "DSE10 ", "NUMRWM",
			"DSE09 ", "DSE08 ", "DSE07 ", "DLE05B", "DSE06 ", "DLE05A", "DSE05 ", "DSE04 ",
			"DSE03 ", "DSE02 ", "DSE01 ", "DBNEWS", "NMLGP3", "NMLGP2", "NMLGP1", "UPNRTH",
			"HINSKI", "BAPS  ", "MBPM12", "MBPM10", "NMLABR", "SSRRFI", "TABASC", "NEZDEV",
			"BGMPS ", "DLE03A", "MILLD ", "DLE39A", "OTR903", "MUCMTA", "DLE38M", "DLE38L",
			"DLE38K", "DLE38J", "DLE38I", "DLE38H", "DLE38G", "DLE38F", "M39OPR", "DLE38E",
			"DLE38D", "DLE02A", "DLE38C", "ADIPI5", "DLE38B", "ADIPI4", "DLE38A", "ADIPI3",
			"ADIPI2", "ADIPI1", "RFQ162", "AP3001", "BLM401", "BLM400", "ECOOL ", "PIDLUP",
			"NMAAT ", "PRBOPR", "HINSGP", "MCHRM1", "PBEAM ", "BLMW2P", "F17TG1", "M40TOR",
			"IOTABP", "IPMR4V", "BLMW1P", "FSMDEV", "BADDEV", "DLE34A", "MI62  ", "NMLDC4",
			"NMLDC3", "NMLDC2", "NMLDC1", "BCCDB ", "SBDMI ", "TSTBRF", "DLE33B", "DLE33A",
			"RACKMN", "MI52  ", "PXINT2", "MI50  ", "RRFAN ", "RRGAPM", "RAPR01", "UPMF1 ",
			"MRFD  ", "TEVF  ", "TEVA  ", "DLE32B", "TEL27C", "DLE32A", "CRYOPC", "TEL27B",
			"SRFBLM", "MI40  ", "S60TOR", "DPE10 ", "DZE08 ", "MIBEAM", "DZE07 ", "DZE06 ",
			"DZE05 ", "DZE04 ", "DZE03 ", "DZE02 ", "DZE01 ", "ECBPM ", "RRLLD ", "MI39  ",
			"DPE09 ", "DPE08 ", "DPE07 ", "DPE06 ", "DPE05 ", "DPE04 ", "MI30  ", "DPE03 ",
			"DPE02 ", "DPE01 ", "LAMF0 ", "DNLDD ", "ADIVME", "MI20  ", "BLLRFO", "TCP80 ",
			"RRLLRF", "MDB130", "ECBCAL", "MI14  ", "ACCIKI", "BLLRFD", "MI10  ", "PXMC2 ",
			"PXMC1 ", "CLX39E", "TCP79 ", "TCP78 ", "TCP77 ", "TCP76 ", "SWYD  ", "TCP75 ",
			"TCP74 ", "BLLRF2", "TCP73 ", "BLLRF1", "TCP72 ", "TCP71 ", "TCP70 ", "LJALRM",
			"ERRORZ", "MSEPTA", "LNMXM7", "LNMXM5", "LBMTEV", "LNMXM4", "LNMXM3", "LNMXM2",
			"LNMXM1", "MI14TO", "CMTIL3", "CMTIL2", "CMTIL1", "CLX38E", "TCP69 ", "TCP68 ",
			"TCP67 ", "TCP66 ", "UCD   ", "TCP65 ", "MI65B ", "TCP64 ", "TCP63 ", "TCP62 ",
			"TCP61 ", "SBPMT9", "TCP60 ", "NMGUNI", "MAGLEV", "MCRBCC", "BPM401", "BPM400",
			"SBPMSB", "TCP59 ", "TCP58 ", "TCP57 ", "TEVTU1", "TCP56 ", "TCP55 ", "TCP54 ",
			"TCP53 ", "TCP52 ", "TCP51 ", "TCP50 ", "MICOLL", "RRLLNV", "NUMI65", "TCP49 ",
			"TCP48 ", "TCP47 ", "TCP46 ", "TCP45 ", "TCP44 ", "TCP43 ", "TCP42 ", "TCP41 ",
			"TCP40 ", "MWMI30", "RRLLND", "NJSTST", "DCE53 ", "DCE52 ", "DCE51 ", "DCE50 ",
			"MWDIPM", "D17CL2", "D17CL1", "NOVA  ", "TCP39 ", "TCP38 ", "TCP37 ", "TCP36 ",
			"TCP35 ", "MI62B ", "BATCH ", "TCP34 ", "TCP33 ", "TCP32 ", "TCP31 ", "TCP30 ",
			"DCE49 ", "DCE48 ", "DCE47 ", "P2BLLA", "DCE46 ", "DCE45 ", "DCE44 ", "DCE43 ",
			"ALARMZ", "DCE42 ", "DCE41 ", "DCE40 ", "RTAI3 ", "ALARMS", "UBLMM4", "UBLMM1",
			"TCP29 ", "CLX34A", "TCP28 ", "TCP27 ", "TCP26 ", "TCP25 ", "DAMPE5", "TCP24 ",
			"DAMPE4", "TCP23 ", "MWMI14", "DAMPE3", "TCP22 ", "DAMPE2", "TCP21 ", "TCP20 ",
			"DCE39 ", "DCE38 ", "DCE37 ", "DCE36 ", "DCE35 ", "SNAP  ", "DCE34 ", "DCE33 ",
			"MI60S ", "DCE32 ", "DCE31 ", "DCE30 ", "MI60N ", "TESTZY", "TCP19 ", "TCP18 ",
			"TCP17 ", "TCP16 ", "TCP15 ", "SERRAN", "TCP14 ", "TCP13 ", "TCP12 ", "TCP11 ",
			"TCP10 ", "DCE29 ", "MEBTKR", "DCE28 ", "UCDT  ", "DCE27 ", "DCE26 ", "DCE25 ",
			"DCE24 ", "N60TOR", "DCE23 ", "DCE22 ", "DCE21 ", "DCE20 ", "SERBAL", "SRSAVE",
			"CLX68E", "UCDB  ", "UCDA  ", "NEUTR ", "IB1CRY", "DCE19 ", "DCE18 ", "DCE17 ",
			"DCE16 ", "DCE15 ", "DCE14 ", "DCE13 ", "DCE12 ", "DCE11 ", "DCE10 ", "CLX67E",
			"BLMLOG", "DCE09 ", "DCE08 ", "DCE07 ", "DCE06 ", "DCE05 ", "IRM6EE", "DCE04 ",
			"BBLOND", "DCE03 ", "DCE02 ", "MARSHW", "DCE01 ", "NCAMAC", "LJOAC ", "CLX30E",
			"MRLLRF", "EXPOPC", "LIP746", "LIP745", "LIP744", "LIP743", "LIP742", "LIP741",
			"LIP740", "BRFTST", "CHIPOT", "M10TOR", "LIP73D", "IRM6D0", "LIP738", "IRM6CD",
			"LIP737", "LIP736", "LIP735", "LIP734", "HEARTB", "LIP733", "LIP732", "LIP731",
			"LIP730", "MC1HRM", "BCOLL ", "MPSTST", "LIP728", "LIP727", "LIP726", "LIP725",
			"LIP724", "LIP723", "LIP722", "LIP721", "MCOPC ", "CHABLI", "BOOWIR", "PXINT ",
			"DEBBPM", "RRXDMP", "BLONGD", "CUB01 ", "RRF03 ", "RRF02 ", "RRF01 ", "FILSHR",
			"BUNNY6", "BUNNY5", "BUNNY4", "BUNNY3", "BUNNY2", "BUNNY1", "BUNNY0", "BOODAM",
			"NBPMOV", "SBPMF4", "SBPMF3", "SBPMF1", "SWIC  ", "RDLOSS", "BADMB2", "MIDCCT",
			"TABMON", "HTSK39", "BADMAB", "UBPMT1", "BSTRTS", "NETMON", "LVTEST", "BOOMON",
			"HTSK13", "MACALC", "BBPM24", "BBPM21", "D49TG1", "F17CL2", "F17CL1", "QHWRB ",
			"SCHSAV", "MCSETS", "IBPMTT", "IBPMTS", "QHWR4 ", "SBPM1 ", "QHWR3 ", "QHWR2 ",
			"BBPM18", "QHWR1 ", "BBPM15", "BBPM12", "STATE ", "BTWIPM", "M4COLL", "NMLVM1",
			"BBPM06", "MITUNE", "TESTJY", "BST1  ", "VLOGGR", "IRM683", "IRM682", "IRM681",
			"IRM680", "PGMLDR", "MWF23 ", "CMT60B", "CMT60A", "MITHSR", "TLG   ", "XMLRPC",
			"MINIHS", "BPM399", "DLE26A", "OPCOAC", "UPMA30", "ESTATS", "MECARD", "MECARB",
			"MWMB12", "ECNMR ", "MWMB10", "HALORT", "QSSR14", "QSSR13", "QSSR12", "QSSR11",
			"TICKUV", "CM1MOD", "LILENS", "ADIV34", "MIRFTS", "NUMI  ", "ALSCAN", "RFITST",
			"NETPNG", "IRM64E", "IRM64C", "JIMBUD", "TVLLRF", "IRM647", "IRM646", "IRM645",
			"IRM644", "IRM643", "IRM642", "IRM641", "SHOTKY", "IRM640", "BOOSTR", "NOVASC",
			"DLE23A", "DRF1  ", "BOOST2", "BOOST1", "TEL17E", "TEL17D", "AUTUNE", "IRM61F",
			"NMLLRF", "UBLM50", "NOVAPS", "BACKUP", "ECNMR2", "VXTST ", "TEV   ", "PXIMPS",
			"GLENN ", "PXBPM1", "UBLM3B", "MDBOPC", "UBLM3A", "SBPM6S" };

	/**
	 * Maps node number to trimmed name. If a number appeared twice in nodes, put would keep the
	 * later name.
	 */
	final static HashMap<Integer,String> nodeMap = new HashMap<Integer,String>();
	
	static {
		// Static initializers run in textual order, so nodes and nodeNames are already filled when
		// this loop runs.
		for (int i = 0; i < nodes.length; i++) 
			nodeMap.put(nodes[i], nodeNames[i].trim());
	}
	
	/**
	 * A 40-entry table that maps each base-40 digit to its character. It is filled by the static
	 * block after swapword, which runs during class initialization, before decode can be called.
	 */
	final static char rad50Char[];
	final static int Rad50CharCount = 6;

	/**
	 * Maps a character to its base-40 digit: upper- and lowercase letters both give 1 to 26, '$'
	 * 27, '.' 28, '%' 29 and digits 30 to 39. Space and any other character give 0, so unsupported
	 * characters decode back as spaces.
	 */
	private static int charToIndex(char ch) {
		if ((ch >= 'A') && (ch <= 'Z')) {
			return (((ch - 'A') + 1) >= 0) ? 
				((ch - 'A') + 1) : 
				(((ch - 'A') + 1) * -1);
		} else if ((ch >= 'a') && (ch <= 'z')) {
			return (((ch - 'a') + 1) >= 0) ? (ch - 'a') + 1 : ((ch - 'a') + 1) * -1;
		} else if ((ch >= '0') && (ch <= '9')) {
			return (((ch - '0') + 30) >= 0) ? (ch - '0') + 30 : ((ch - '0') + 30) * -1;
		} else if (ch == '$') {
			return 27;
		} else if (ch == '.') {
			return 28;
		} else if (ch == '%') {
			return 29;
		}
		return 0;
	}

	/**
	 * Packs the first three characters into low and the next three into high, each as a base-40
	 * number with the first character most significant. Missing characters count as spaces, and
	 * characters after the sixth are ignored. For example, "ABC" gives low = (1 * 40 + 2) * 40 + 3
	 * = 1683 and high = 0, so the result is 1683. The largest half is 39 * 1600 + 39 * 40 + 39 =
	 * 63999, which fits in 16 bits.
	 */
	static int encode(String s) {
		int high = 0;
		int low = 0;
		int length = s.length();
		
		for (int i = 0; i < Rad50CharCount; i++) {
			char c = (i < length) ? s.charAt(i) : ' ';
			if (i < (Rad50CharCount / 2)) {
				low = low * 40;
				low += charToIndex(c);
			} else {
				high = high * 40;
				high += charToIndex(c);
			}

		}
		return (high << 16) | low;
	}

	/**
	 * Reverses encode by taking three base-40 digits from each 16-bit half, least significant
	 * first, and filling positions 2, 1, 0 and 5, 4, 3. For example, 1683 yields the digits 3, 2,
	 * 1 in low and zeros in high, giving "ABC   ". The result is always six characters, with
	 * trailing spaces kept.
	 */
	static String decode(int r50) {
		char[] c = new char[Rad50CharCount];
		int v = r50;

		int high = (v >> 16) & 0xFFFF;
		int low = v & 0xFFFF;

		for (int i = 0; i < (Rad50CharCount / 2); i++) {
			int index = low % 40;
			low = low / 40;

			c[(Rad50CharCount / 2) - i - 1] = rad50Char[index];

			index = high % 40;
			high = high / 40;
			c[(Rad50CharCount / 2) * 2 - i - 1] = rad50Char[index];

		}
		return new String(c);
	}

	/**
	 * Exchanges the two 16-bit halves of x, so 0x12345678 becomes 0x56781234. Header words that
	 * arrive with their halves in the other order are passed through this before use.
	 */
	static int swapword(int x) {
		int a = (x << 16) & 0xFFFF0000;
		int b = (x >> 16) & 0x0000FFFF;
		
		return a | b;
	}

	static {
		rad50Char = new char[] { ' ', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
				'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '$', '.', '%',
				'0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
	}


	/**
	 * Classifies a packet by its header flags. isRequest and isReply choose the decoding branch in
	 * printRETDAT and printGETS32, and isReply also decides which node feeds which printed name.
	 */
	enum PacketType {
		Request("REQUEST", true, false),
		RequestMult("REQ-MLT", true, false),
		Reply("REPLY", false, true),
		ReplyMult("RPY-MLT", false, true),
		Cancel("CANCEL", false, false),
		Message("USM", false, false),
		Unknown("UNKNOWN", false, false);
		
		final String shortName;
		final boolean isRequest;
		final boolean isReply;
		
		PacketType(String shortName, boolean isRequest, boolean isReply) {
			this.shortName = shortName;
			this.isRequest = isRequest;
			this.isReply = isReply;
		}
		
		/**
		 * flags arrives as a sign-extended short, so any value not listed, including one with the
		 * top bit set, maps to Unknown. Both 0x02 and 0x102 map to Request.
		 */
		static PacketType get(int flags) {
			switch (flags) {
			case 0x00: return Message;
			case 0x02: return Request;
			case 0x03: return RequestMult;
			case 0x04: return Reply;
			case 0x05: return ReplyMult;
			case 0x102: return Request;
			case 0x200: return Cancel;
			default: return Unknown;
			}
		}
	}
	
	/**
	 * Parsed from the program arguments. -nNAME adds a node name, -tNAME a task name and -iHEX a
	 * hexadecimal id, and any other argument is taken as the capture file, with the last such
	 * argument winning. Within one option kind a single match is enough, every kind must match,
	 * and an empty kind matches everything.
	 */
	static class Config {
		String file = null;
		final HashSet<String> nodes = new HashSet<String>();
		final HashSet<String> tasks = new HashSet<String>();
		final HashSet<Integer> ids = new HashSet<Integer>();
		
		Config(String[] args) {
			for (String arg : args) {
				if (arg.startsWith("-n")) 
					nodes.add(arg.substring(2));
				else if (arg.startsWith("-t")) 
					tasks.add(arg.substring(2));
				else if (arg.startsWith("-i"))
					ids.add(Integer.parseInt(arg.substring(2), 16));
				else
					file = arg;
			}
		}
		
		boolean printNode(AcnetPacket acn) {
			// The names compared here are trimmed table names or the "0x%04x" fallback, so an
			// unlisted node is selected by an argument such as -n0x0abc.
			return nodes.isEmpty() || nodes.contains(acn.sName) || nodes.contains(acn.cName);
		}

		boolean printTask(AcnetPacket acn) {
			return tasks.isEmpty() || tasks.contains(acn.sTask);
		}

		boolean printId(AcnetPacket acn) {
			return ids.isEmpty() || ids.contains(acn.id);
		}
		
		boolean isValid(AcnetPacket acn) {
			return acn.type != PacketType.Unknown;
		}
		
		/**
		 * Packets of Unknown type are never printed, even when no filter option is given.
		 */
		boolean shouldPrint(AcnetPacket acn) {
			return isValid(acn) && printNode(acn) && printTask(acn) && printId(acn);
		}
	}
	
	/**
	 * Decodes the 18-byte header that follows the UDP header: flags and status, two little-endian
	 * node numbers, a four-byte task name, a short, the id and a length. Whatever remains in data
	 * is the body, which the print methods read in sequence.
	 */
	static class AcnetPacket {
		static final char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		
		final Date pktDate;
		final int pktMicroSeconds;
		final ByteBuffer data;
		
		final short flags;
		final short status;
		final int sNode;
		final int cNode;
		final String sTask;
		final short cTask;
		final int id;
		final short length;
		final String sName;
		final String cName;
		final PacketType type;
		
		/**
		 * One formatter per packet, so no SimpleDateFormat instance is shared. It formats in the
		 * default time zone and locale.
		 */
		final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd HH:mm:ss");
		
		AcnetPacket(PCAP.Packet pkt) {
			// The multiplication is done in long because seconds times 1000 overflows int. For
			// example, 1,700,000,000 * 1000 is far above 2,147,483,647.
			pktDate = new Date(pkt.timeSecs * 1000L);
			pktMicroSeconds = pkt.timeMicroSecs;
			data = pkt.data();
			flags = data.getShort();
			status = data.getShort();
			// The buffer's byte order applies to every later read. The two node numbers are
			// little-endian, and the order must be switched back to big-endian before the
			// remaining fields are read.
			data.order(ByteOrder.LITTLE_ENDIAN);
			sNode = data.getShort() & 0xFFFF;
			cNode = data.getShort() & 0xFFFF;
			data.order(ByteOrder.BIG_ENDIAN);
			// The four bytes are read big-endian, their 16-bit halves are swapped, and the result
			// is decoded to a six-character name with its trailing spaces kept.
			sTask = decode(swapword(data.getInt()));
			cTask = data.getShort();
			id = data.getShort() & 0xFFFF;
			length = data.getShort();
			type = PacketType.get(flags);
			// For replies, sNode feeds sName. For requests and every other type the two numbers
			// are crossed, so the name printed first comes from cNode.
			if (type.isReply) {
				sName = nodeName(sNode);
				cName = nodeName(cNode);
			} else {
				sName = nodeName(cNode);
				cName = nodeName(sNode);
			}
		}
		
		/**
		 * Falls back to four lowercase hex digits, so node 10 prints as "0x000a".
		 */
		String nodeName(int id) {
			String name = nodeMap.get(id);
			if (name != null)
				return name;
			return String.format("0x%04x", id);
		}
		
		/**
		 * The timestamp prints as "MMM dd HH:mm:ss" followed by a six-digit fraction, so 42
		 * microseconds appears as ".000042". The body follows on indented lines.
		 */
		void print() {
			StringBuffer sb = new StringBuffer(32);
			dateFormat.format(pktDate, sb, new FieldPosition(0));
			print(0, "%s.%06d  %-6s > %-6s [%-7s] id:%04x sts:%04x %6s cid:%-3d len:%-6d\n",
				sb.toString(), 
				pktMicroSeconds, 
				sName, cName, 
				type.shortName,
				id, status, 
				sTask, cTask, length);
			printProtocol();
		}
		
		/**
		 * sTask keeps its padding, so only the full six-character names GETS32 and RETDAT match.
		 * Every other task gets a raw hex dump of the body, indented 24 columns.
		 */
		void printProtocol() {
			if (sTask.equals("GETS32"))
				printGETS32();
			else if (sTask.equals("RETDAT"))
				printRETDAT();
			else
				printBytes(data, 24, 16);
		}
		
		/**
		 * Swaps each adjacent byte pair in place and returns the same array, so the caller's bytes
		 * change. With an odd length the last byte stays put: {1, 2, 3} becomes {2, 1, 3}.
		 */
		static byte[] swapbytes(byte[] bytes) {
			for (int i = 0; i < bytes.length - 1; i += 2) {
				byte b = bytes[i + 1];
				bytes[i + 1] = bytes[i];
				bytes[i] = b;
			}		
			return bytes;
		}
		
		/**
		 * A request gives the reply count and item count, then items of a four-byte data word, an
		 * 8-byte code, a length and an offset. The data word is half-swapped, its low 24 bits
		 * print as di and its top byte as pi, so 0x05001234 shows di:4660 pi:5. A reply is split
		 * into a two-byte status and a block of the recorded length for each item.
		 */
		void printRETDAT() {
			if (type.isRequest) {
				short rpy = data.getShort();
				short count = data.getShort();
				short ft = data.getShort();
				int[] lengths = new int[count];
				print(24, "RETDAT[ftd:%04x count:%d rpy:%d]\n", ft, count, rpy);
				// The array is stored before the loop fills it. The map holds the same reference,
				// so the lengths written below are what a later reply sees.
				requests.put(id, lengths);
				for (int i = 0; i < count; i++) {
					int di = swapword(data.getInt());
					byte[] ssdn = new byte[8];
					data.get(ssdn);
					short length = data.getShort();
					short offset = data.getShort();
					lengths[i] = length;
					print(30, "[di:%d pi:%d ssdn:%02x%02x/%02x%02x/%02x%02x/%02x%02x length:%d offset:%d]\n", 
						di & 0xFFFFFF, (di >> 24) & 0xFF, 
						ssdn[0], ssdn[1], ssdn[2], ssdn[3], ssdn[4], ssdn[5], ssdn[6], ssdn[7], length, offset);
				}
			} else if (type.isReply) {
				int[] lengths = requests.get(id);
				if (lengths != null) {
					// A short reply body makes a read throw BufferUnderflowException, which main
					// catches, so the items already printed stay on the output and the rest are
					// dropped.
					print(24, "RETDAT[count:%d]\n", lengths.length);
					for (int i = 0; i < lengths.length; i++) {
						short sts = data.getShort();
						byte[] bytes = new byte[lengths[i]];
						print(30, "[sts:%04x length:%d]\n", sts, lengths[i]);
						data.get(bytes);
						printBytes(bytes, 30, 16);
					}
				} else {
					// Without a matching request the item boundaries are unknown, so the whole
					// body is dumped in one piece.
					print(24, "RETDAT[]\n");
					printBytes(data, 30, 16);
				}
			}
		}
		
		/**
		 * A request carries 8 context bytes, a half-swapped period, a count, a format word, a name
		 * length and the name, then 20 bytes per item. Its lengths are stored in requests under
		 * the header id. A reply carries a status, four skipped bytes, a half-swapped sequence
		 * number, three 64-bit values, then a status and data block for each recorded item.
		 */
		void printGETS32() {
			if (type.isRequest) {
				// context info
				byte[] ctx = new byte[8];
				// These eight bytes are consumed only to reach the retry period.
				data.get(ctx);
				
				// retry period
				int rpy = swapword(data.getInt());
				
				// count
				short count = data.getShort();
				
				// format type
				@SuppressWarnings("unused")
				short ftype = data.getShort();
				
				// A negative name length or item count makes the array allocation throw, and main
				// then drops the rest of this packet.
				int nlen = data.getShort();
				byte[] nameBytes = new byte[nlen];
				int[] lengths = new int[count];
				
				data.get(nameBytes);
				// The name bytes arrive pair-swapped and are swapped back before being turned into
				// a String with the platform default charset.
				String name = new String(swapbytes(nameBytes));
	
				print(24, "GETS32['%s' count:%d rpy:%d]\n", name, count, rpy);
				
				requests.put(id, lengths);
				
				for (int i = 0; i < count; i++) {
					// data info
					int di = swapword(data.getInt());
	
					// SSDN
					byte[] ssdn = new byte[8];
					data.get(ssdn);
	
					// length
					int length = swapword(data.getInt());
	
					// offset
					int offset = swapword(data.getInt());
					
					lengths[i] = length;
					
					print(30, "[di:%d pi:%d ssdn:%02x%02x/%02x%02x/%02x%02x/%02x%02x length:%d offset:%d]\n", 
							di & 0xFFFFFF, (di >> 24) & 0xFF, 
							ssdn[0], ssdn[1], ssdn[2], ssdn[3], ssdn[4], ssdn[5], ssdn[6], ssdn[7], length, offset);
				}
			} else if (type.isReply) {
				short sts = data.getShort();
				@SuppressWarnings("unused")
				int xsz = data.getInt();
				int pin = swapword(data.getInt());
				// Each of the three 64-bit values is read as four big-endian 16-bit words, least
				// significant word first.
				long cycle = bytesToLong(getByteSwapped(8));
				long collectionDate = bytesToLong(getByteSwapped(8));
				long replyDate = bytesToLong(getByteSwapped(8));
				
				print(24, "GETS32[sts:%04x seq:%d cycle:%d collection:%d reply:%d]\n", sts, pin, 
					cycle, collectionDate, replyDate);
	
				// collectionDate is treated as milliseconds since the epoch.
				print(30, "[collection:%s]\n", new Date(collectionDate));
					
				int[] lengths = requests.get(id);
				if (lengths != null) {
					for (int i = 0; i < lengths.length; i++) {
						short sts2 = data.getShort();
						print(30, "[sts:%04x length:%d]\n", sts2, lengths[i]);
						// A block longer than the remaining body throws before the array is
						// allocated, so a large recorded length fails without allocating that
						// much. The exception ends this packet in main.
						if (lengths[i] > data.remaining())
							throw new BufferUnderflowException();
						byte[] bytes = new byte[lengths[i]];
						data.get(bytes);
						printBytes(bytes, 30, 16);
					}
				} else
					printBytes(data, 30, 16);
			}
		}
		
		/**
		 * Reads count bytes and swaps each adjacent pair. Combined with bytesToLong, this reads
		 * 16-bit big-endian words with the least significant word first. For example, the stream
		 * 00 01 00 02 00 00 00 00 becomes 01 00 02 00 ..., which gives 0x20001 = 131073.
		 */
		byte[] getByteSwapped(int count) {
			byte[] bytes = new byte[count];
			data.get(bytes);
			for (int i = 0; i < count - 1; i += 2) {
				byte t = bytes[i];
				bytes[i] = bytes[i + 1];
				bytes[i + 1] = t;
			}
			return bytes;
		}
		
		/**
		 * Assembles the value little-endian: bytes[0] is the lowest byte and bytes[7] the highest.
		 * Each byte is masked to stop sign extension.
		 */
		long bytesToLong(byte[] bytes) {
			return  ((long)(bytes[0] & 0xff)) |
					((long)(bytes[1] & 0xff) << 8) |
					((long)(bytes[2] & 0xff) << 16) |
					((long)(bytes[3] & 0xff) << 24) |
					((long)(bytes[4] & 0xff) << 32) |
					((long)(bytes[5] & 0xff) << 40) |
					((long)(bytes[6] & 0xff) << 48) |
					((long)(bytes[7] & 0xff) << 56);
		}
		
		long getLong() {
			return bytesToLong(getByteSwapped(8));
		}

		/**
		 * A positive sp prints that many spaces first, since "%24s" applied to "" pads to 24
		 * columns.
		 */
		void print(int sp, String fmt, Object... args) {
			if (sp > 0)
				System.out.printf("%" + sp + "s", "");
			System.out.printf(fmt, args);
		}
		
		/**
		 * Consumes everything left in buf, so nothing can be read from it afterwards.
		 */
		void printBytes(ByteBuffer buf, int sp, int cols) {
			byte[] bytes = new byte[buf.remaining()];
			buf.get(bytes);
			printBytes(bytes, sp, cols);
		}
		
		/**
		 * The bytes are pair-swapped in place before printing, so the caller's array changes. Each
		 * row shows cols hex cells and then the same bytes as text. Bytes are signed, so values of
		 * 0x80 and above, like controls below 32, print as '.'. For example, 20 bytes with cols 16
		 * give two rows, and the second row pads 12 empty hex cells and 12 spaces.
		 */
		void printBytes(byte[] bytes, int sp, int cols) {
			final int length = bytes.length;
			swapbytes(bytes);
			for (int i = 0; i < length; i += cols) {
				print(sp, "[");
				for (int j = 0; j < cols; j++) {
					int offset = i + j;
					if (offset < length) {
						System.out.print(hexDigits[(bytes[offset] >> 4) & 0x0F]);
						System.out.print(hexDigits[(bytes[offset] & 0x0F)]);
					} else {
						System.out.print("  ");
					}
					System.out.print(' ');
				}
				for (int j = 0; j < cols; j++) {
					int offset = i + j;
					if (offset >= length)
						System.out.print(' ');
					else if (bytes[offset] < 32 || bytes[offset] > 127)
						System.out.print('.');
					else
						System.out.print((char) bytes[offset]);
				}
				System.out.println ("]");
			}
		}
	}
	
	public static void main(String[] args) {
		// Config is built before the try, so a bad -i argument is not caught here. With no file
		// argument the capture is read from standard input.
		final Config config = new Config(args);

        try {
        	final FileInputStream in;
        	
        	if (config.file != null)
        		in = new FileInputStream(config.file);
        	else
        		in = new FileInputStream(FileDescriptor.in);

        	// A missing file, a short global header or a wrong magic number throws IOException
        	// before the reader thread starts, and its message goes to standard error.
        	final PCAP pcap = new PCAP(in);
			boolean interrupted = false;
			
			// Once the reader's interrupt is pending, take() throws even if items are queued, and
			// throwing clears the interrupt. The condition then keeps taking until the queue is
			// empty, so every datagram the reader queued is still printed.
			while (!interrupted || !pcap.packets.isEmpty()) {
				try {
					AcnetPacket acnetPkt = new AcnetPacket(pcap.packets.take());
					if (config.shouldPrint(acnetPkt))
						acnetPkt.print();
				} catch (InterruptedException ex) {
					// The interrupt comes only from run() after its last offer, so the queue can
					// no longer grow.
					interrupted = true;
				} catch (Exception ex) {
					// ignore
				}
			}

		} catch (IOException ex) {
			System.err.println(ex.getMessage());
		}
	}
}
