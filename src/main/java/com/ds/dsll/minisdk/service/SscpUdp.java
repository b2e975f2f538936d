/*
 * Sends payloads over one UDP socket with a 14-byte header that carries a request id, and keeps
 * each sent packet in m_DataMaps until a matching ACK arrives. SendData builds the header,
 * registers the packet and then sends it. service, run on UdpRecTh, loops receiving packets and
 * removes the entry whose id an ACK carries. The fair lock objlock_ guards both the id counter and
 * the map, which the sender and receiver threads share.
 */
package com.ds.dsll.minisdk.service;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SscpUdp {
    public static SscpUdp GetSscpUdpIns = null;
    public int mReqId = 100 ;
    public Lock objlock_ = new ReentrantLock(true);


    /**
     * Ids start at 101 and rise by one per call. The lock stops concurrent senders from getting
     * the same id.
     */
    public  int  GenReqId()
    {
        objlock_.lock();
        ++mReqId;
        int nRet = mReqId ;
        objlock_.unlock();
        return nRet ;
    }

    public DatagramSocket udpsocket ;
    public  static SscpUdp GetSscpUdpIns()
    {
        if ( GetSscpUdpIns == null )
        {
            GetSscpUdpIns = new SscpUdp();
        }
        return GetSscpUdpIns;
    }

    public  SscpUdp()
    {
        try {
            // If the socket cannot be created, the exception is swallowed and udpsocket stays
            // null.
            udpsocket = new DatagramSocket();
        } catch (SocketException e) {

        }

        UdpRecTh   = new Thread(new Runnable() {
            @Override
            public void run() {
                service();
            }
        });

    }

    public class SendDataInfo
    {
        public String StrIp;
        public int    nPort ;
        public int    nDatalen;
        public int    nReqId ;
        public byte[] datax ;
    }

    /**
     * Reads four bytes little-endian starting at nPos: {0x65,0,0,0} gives 101. nPos+3 must lie
     * inside the array.
     */
    public static  int byteArrayToInt(byte[] bytes,int nPos) {
        int value= 0;
        for (int i = 0; i < 4; i++) {
            int shift= i * 8;
            value +=(bytes[i + nPos] & 0xFF) << shift;
        }
        return value;
    }

    /**
     * Little-endian split: 101 gives {101,0,0,0}, and 300 gives {44,1,0,0}.
     */
    public  static  byte[]  intToByteArray(int value)
    {
        byte[] a = new byte[4] ;
        a[0] =(byte) (value % 256);
        a[1] =(byte) ((value >> 8 ) % 256);
        a[2] =(byte) ((value >> 16) % 256);
        a[3] =(byte) ((value >> 24) % 256);

        return  a ;
    }


    public void SendData(String StrIp, int  nPort,byte[]  src  ,int nDataLen) throws IOException {
        SendDataInfo  info = new SendDataInfo();
        // The buffer is a fixed 516 bytes: 14 header bytes plus at most 502 payload bytes. A
        // larger nDataLen makes arraycopy throw before the packet is sent.
        info.datax   = new byte[516];
        info.StrIp   = StrIp ;
        info.nPort   = nPort ;

        // Header layout: 0xBF marker, command 21, six zero bytes, the id little-endian at bytes
        // 8–11, and the id's low two bytes again at 12–13.
        info.datax[0] = (byte) 0xBF ;
        info.datax[1] = int_cmd_put ;
        info.datax[2] = 0 ;
        info.datax[3] = 0 ;
        info.datax[4] = 0 ;
        info.datax[5] = 0 ;
        info.datax[6] = 0 ;
        info.datax[7] = 0 ;
        info.nReqId  = GenReqId();
        byte[] reqidbuf = intToByteArray(info.nReqId) ;
        info.datax[ 8] = reqidbuf[0] ;
        info.datax[ 9] = reqidbuf[1] ;
        info.datax[10] = reqidbuf[2] ;
        info.datax[11] = reqidbuf[3] ;
        info.datax[12] = (byte)(info.nReqId & 0xFF);
        info.datax[13] = (byte)((info.nReqId>>8) & 0xFF);
        info.nDatalen=  14 + nDataLen ;

        // The packet is registered before it is sent, so an ACK that arrives quickly still finds
        // its entry.
        objlock_.lock();
        m_DataMaps.put(info.nReqId,info);
        objlock_.unlock();
        System.arraycopy(src,0,info.datax,14,nDataLen);
        DatagramPacket p = new DatagramPacket(info.datax, info.nDatalen, InetAddress.getByName(StrIp), nPort) ;

        udpsocket.send(p);
    }

    public   final Map<Integer, SendDataInfo> m_DataMaps = new HashMap<Integer,SendDataInfo>() ;
    static  final byte int_cmd_put =  21 ;
    static final int  MAX_RECVLEN  =  516;


    public Thread  UdpRecTh ;


    private static final int CMD_ACK    = 20 ;



    public void service() {
        byte[] data = new byte[MAX_RECVLEN];

        DatagramPacket packet = new DatagramPacket(data, data.length );
        while (true) {
            try {

                udpsocket.receive(packet);

                int nLen = packet.getLength() ;

                // A packet of 13 bytes or less is too short for a header, so it is skipped after a
                // 20 ms pause.
                if ( nLen <= 13) {
                    Thread.sleep(20);

                    continue;
                }

                data = packet.getData();

                // Packets without the 0xBF marker are ignored.
                if (data[0] != (byte) 0xBF)
                {
                    continue ;
                }


                byte  cmd     = data[1] ;

                // The id is read from the same offset where SendData writes it, so an ACK that
                // echoes that header releases the matching entry.
                int   cbNum   = byteArrayToInt(data,8);
                    byte  NVal    = data[10] ;
                    byte  NValId2 = data [9];

                    // an ACK releases the pending request with that id
                    if ( cmd == CMD_ACK)
                    {

                        objlock_.lock();
                        m_DataMaps.remove(cbNum);
                        objlock_.unlock();
                    }

            } catch (IOException | InterruptedException exception) {
                // Receive errors are printed, and the loop keeps listening, since it has no exit.
                System.out.println( exception);
            }
        }
    }



}
