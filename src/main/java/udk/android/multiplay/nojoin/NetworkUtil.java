package udk.android.multiplay.nojoin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Iterator;

import org.apache.http.conn.util.InetAddressUtils;

import udk.android.util.CloseUtil;
import udk.android.util.LogUtil;

/**
 * 시스템 네트워크 정보 및 Nojoin 용 기능을 제공한다.
 *
 */
final class NetworkUtil {

	/**
	 * 현재 단말기의 아이피 주소를 가져온다.
	 * @return
	 */
	static String getLocalIpAddress() {
		try {
	        for (
	            Iterator<NetworkInterface> niIterator = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
	            niIterator.hasNext();
	        ) {
	            NetworkInterface ni = niIterator.next();
	            for (
	                InetAddress ia : Collections.list(ni.getInetAddresses())
	            ) {
	                if (!ia.isLoopbackAddress()) {
	                    String hostAddress = ia.getHostAddress().toUpperCase();
	                    if (InetAddressUtils.isIPv4Address(hostAddress)) {
	                        return hostAddress;
	                    }
	                }
	            }
	        }
		} catch (Exception e) { }
		return "";
	}

	/**
	 * Nojoin용 브로드캐스팅을 수행한다.
	 * 
	 * @param data 브로드캐스팅을 수행할 데이터
	 * @param port 브로드캐스팅을 수행할 포트
	 * @throws SocketException 
	 */
	static void broadcast(byte[] data, int port) throws SocketException {
		// Datagram
		try (DatagramSocket socket = new DatagramSocket()) {
		socket.setBroadcast(true);
		try {
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("255.255.255.255"), port));
		} catch (Exception e) { LogUtil.e(e); }
		// 각 네트워크 인터페이스의 브로드캐스트 주소
		for (Iterator<NetworkInterface> niIterator = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator(); niIterator.hasNext();) {
			NetworkInterface networkInterface = niIterator.next();
			if (networkInterface.isLoopback() || !networkInterface.isUp()) continue;
			for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
				InetAddress broadcast = interfaceAddress.getBroadcast();
				if (broadcast == null) continue;
				try {
					socket.send(new DatagramPacket(data, data.length, broadcast, port));
				} catch (Exception e) { LogUtil.e(e); }
			}
		}
		}
	}

	/**
	 * Nojoin용 NojoinObject를 바이트 배열로 직렬화한다.
	 * 
	 * @param object 직렬화할 객체
	 * @return 객체를 직렬화한 바이트배열
	 * @throws IOException 입출력에러 발생시
	 */
	static byte[] serialize(NojoinObject object) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			oos.flush();
		} finally {
			CloseUtil.close(oos);
		}
		return bos.toByteArray();
	}

	/**
	 * Nojoin용 NojoinObject를 역직렬화하여 객체를 생성한다
	 * 
	 * @param b 데이터
	 * @param limit 데이터 길이 제한
	 * @return 객체
	 * @throws IOException 입출력에러 발생시
	 * @throws ClassNotFoundException
	 */
	static NojoinObject deserialize(byte[] b, int limit) throws IOException, ClassNotFoundException {
		ObjectInputStream objectInputStream = null;
		byte[] buf = b;
		try {
			objectInputStream = new ObjectInputStream(new ByteArrayInputStream(buf, 0, limit)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!NojoinObject.class.getName().equals(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "unexpected class");
					}
					return super.resolveClass(desc);
				}
			};
			return (NojoinObject) objectInputStream.readObject();
		} finally {
			CloseUtil.close(objectInputStream);
		}
	}

}
