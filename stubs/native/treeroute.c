/*
 * Stand-in for the native treeroute engine (the JNI methods SpoofingInquirer.detectSpoofingCapability
 * and TreerouteClient.executeTreeroute). Not the real engine: a small Linux version built by the
 * Maven build into target/native/libtreeroute.so.
 *
 * detectSpoofingCapability: opens a raw socket with IP_HDRINCL and sends one UDP packet whose IP
 * header carries localHost as source to remoteHost; true when the machine lets it go out.
 * executeTreeroute: sends UDP probes toward destAddress with rising TTL for 4 rounds and fills the
 * SimpleNetHost slot round*50+ttl of each probe (sequence, send time in System.nanoTime terms) and,
 * from the ICMP error read with IP_RECVERR, hop address, its text form and the error's TTL; isValid
 * marks the slots that got an answer. The real engine sends the probes under the server's address;
 * this one sends them from this machine, so serverAddress is not used.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <linux/errqueue.h>
#include <netinet/in.h>
#include <netinet/ip.h>
#include <netinet/udp.h>
#include <poll.h>
#include <stdio.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define MAX_ROUNDS 4
#define MAX_TTL 50
#define BASE_PORT 33435
#define ROUND_WAIT_MSEC 1000

static void nativeLog(JNIEnv *env, jobject logger, const char *level, const char *text)
{
	jclass cls = (*env)->GetObjectClass(env, logger);
	jmethodID log = (*env)->GetMethodID(env, cls, "log", "(Ljava/lang/String;Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, logger, log, (*env)->NewStringUTF(env, level), (*env)->NewStringUTF(env, text));
}

/* parses a Java string holding a dotted IPv4 address; 0 when it is null or not one */
static int toAddress(JNIEnv *env, jstring text, struct in_addr *address)
{
	if (text == NULL) return 0;
	const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
	int ok = inet_pton(AF_INET, chars, address) == 1;
	(*env)->ReleaseStringUTFChars(env, text, chars);
	return ok;
}

JNIEXPORT jboolean JNICALL Java_dimes_measurements_treeroute_util_SpoofingInquirer_detectSpoofingCapability(
	JNIEnv *env, jobject self, jstring localHost, jstring remoteHost)
{
	struct in_addr source, dest;
	char line[128];
	if (!toAddress(env, localHost, &source) || !toAddress(env, remoteHost, &dest)) {
		nativeLog(env, self, "WARNING", "Spoofing check: bad local or remote address.");
		return JNI_FALSE;
	}
	int on = 1;
	int fd = socket(AF_INET, SOCK_RAW, IPPROTO_RAW);
	int ok = fd >= 0 && setsockopt(fd, IPPROTO_IP, IP_HDRINCL, &on, sizeof on) == 0;
	if (ok) {
		unsigned char packet[sizeof(struct iphdr) + sizeof(struct udphdr)];
		struct iphdr *ip = (struct iphdr *) packet;
		struct udphdr *udp = (struct udphdr *) (packet + sizeof(struct iphdr));
		memset(packet, 0, sizeof packet);
		ip->version = 4;
		ip->ihl = 5;
		ip->ttl = 64;
		ip->protocol = IPPROTO_UDP;
		ip->tot_len = htons(sizeof packet); /* the kernel fills in id and checksum */
		ip->saddr = source.s_addr;
		ip->daddr = dest.s_addr;
		udp->source = htons(BASE_PORT);
		udp->dest = htons(BASE_PORT);
		udp->len = htons(sizeof(struct udphdr));
		struct sockaddr_in to = { .sin_family = AF_INET, .sin_addr = dest };
		ok = sendto(fd, packet, sizeof packet, 0, (struct sockaddr *) &to, sizeof to) == (ssize_t) sizeof packet;
	}
	if (fd >= 0) close(fd);
	snprintf(line, sizeof line, "Spoofing check toward %s: %s", inet_ntoa(dest), ok ? "enabled" : "disabled");
	nativeLog(env, self, "FINE", line);
	return ok ? JNI_TRUE : JNI_FALSE;
}

static jlong nanoTime(void)
{
	struct timespec now;
	clock_gettime(CLOCK_MONOTONIC, &now); /* the clock System.nanoTime reads on Linux */
	return (jlong) now.tv_sec * 1000000000L + now.tv_nsec;
}

/* reads the ICMP errors of one round into the slots of the probes they answer */
static void readErrors(JNIEnv *env, int fd, jobjectArray netHosts, int answersExpected)
{
	jclass hostClass = (*env)->FindClass(env, "dimes/measurements/results/SimpleNetHost");
	jfieldID isValid = (*env)->GetFieldID(env, hostClass, "isValid", "Z");
	jfieldID returnTTL = (*env)->GetFieldID(env, hostClass, "packetReturnTTL", "I");
	jfieldID hopAddress = (*env)->GetFieldID(env, hostClass, "hopAddress", "J");
	jfieldID hopAddressStr = (*env)->GetFieldID(env, hostClass, "hopAddressStr", "Ljava/lang/String;");
	jlong deadline = nanoTime() + ROUND_WAIT_MSEC * 1000000L;
	int answers = 0;

	while (answers < answersExpected) {
		int waitMsec = (int) ((deadline - nanoTime()) / 1000000L);
		struct pollfd pfd = { .fd = fd, .events = POLLERR };
		if (waitMsec <= 0 || poll(&pfd, 1, waitMsec) <= 0) break;

		uint32_t sequence = 0;
		char control[512];
		struct iovec iov = { .iov_base = &sequence, .iov_len = sizeof sequence };
		struct msghdr msg = { .msg_iov = &iov, .msg_iovlen = 1, .msg_control = control, .msg_controllen = sizeof control };
		if (recvmsg(fd, &msg, MSG_ERRQUEUE) < (ssize_t) sizeof sequence) continue;

		struct sock_extended_err *error = NULL;
		int ttl = 0;
		for (struct cmsghdr *c = CMSG_FIRSTHDR(&msg); c != NULL; c = CMSG_NXTHDR(&msg, c)) {
			if (c->cmsg_level != IPPROTO_IP) continue;
			if (c->cmsg_type == IP_RECVERR) error = (struct sock_extended_err *) CMSG_DATA(c);
			if (c->cmsg_type == IP_TTL) memcpy(&ttl, CMSG_DATA(c), sizeof ttl);
		}
		sequence = ntohl(sequence);
		if (error == NULL || error->ee_origin != SO_EE_ORIGIN_ICMP || sequence >= MAX_ROUNDS * MAX_TTL) continue;

		struct sockaddr_in *hop = (struct sockaddr_in *) SO_EE_OFFENDER(error);
		jobject host = (*env)->GetObjectArrayElement(env, netHosts, sequence);
		(*env)->SetLongField(env, host, hopAddress, (jlong) ntohl(hop->sin_addr.s_addr));
		(*env)->SetObjectField(env, host, hopAddressStr, (*env)->NewStringUTF(env, inet_ntoa(hop->sin_addr)));
		(*env)->SetIntField(env, host, returnTTL, ttl);
		(*env)->SetBooleanField(env, host, isValid, JNI_TRUE);
		(*env)->DeleteLocalRef(env, host);
		answers++;
	}
}

JNIEXPORT void JNICALL Java_dimes_measurements_treeroute_TreerouteClient_executeTreeroute(
	JNIEnv *env, jobject self, jobjectArray netHosts, jstring serverAddress, jstring destAddress, jint maxTTL)
{
	struct in_addr dest;
	if (!toAddress(env, destAddress, &dest)) return;
	if (maxTTL >= MAX_TTL) maxTTL = MAX_TTL - 1;

	jclass hostClass = (*env)->FindClass(env, "dimes/measurements/results/SimpleNetHost");
	jfieldID sequenceField = (*env)->GetFieldID(env, hostClass, "sequence", "I");
	jfieldID sendTime = (*env)->GetFieldID(env, hostClass, "packetSendTimeNanos", "J");

	int on = 1;
	int fd = socket(AF_INET, SOCK_DGRAM, 0);
	if (fd < 0) return;
	setsockopt(fd, IPPROTO_IP, IP_RECVERR, &on, sizeof on);
	setsockopt(fd, IPPROTO_IP, IP_RECVTTL, &on, sizeof on);

	for (int round = 0; round < MAX_ROUNDS; round++) {
		for (int ttl = 1; ttl <= maxTTL; ttl++) {
			uint32_t sequence = round * MAX_TTL + ttl;
			uint32_t payload = htonl(sequence);
			struct sockaddr_in to = { .sin_family = AF_INET, .sin_addr = dest, .sin_port = htons(BASE_PORT + sequence) };
			setsockopt(fd, IPPROTO_IP, IP_TTL, &ttl, sizeof ttl);
			jlong sent = nanoTime();
			/* a failed send may only report the error of an earlier probe: try once more */
			if (sendto(fd, &payload, sizeof payload, 0, (struct sockaddr *) &to, sizeof to) < 0
				&& sendto(fd, &payload, sizeof payload, 0, (struct sockaddr *) &to, sizeof to) < 0) continue;

			jobject host = (*env)->GetObjectArrayElement(env, netHosts, sequence);
			(*env)->SetIntField(env, host, sequenceField, (jint) sequence);
			(*env)->SetLongField(env, host, sendTime, sent);
			(*env)->DeleteLocalRef(env, host);
		}
		readErrors(env, fd, netHosts, maxTTL);
	}
	close(fd);
}
