package com.draledex.commonlib.util.web;

import com.draledex.commonlib.util.AssignChecker;

import java.sql.Date;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class EmailSender {
    
    public static void send(
		  String smtpServer
		, String from
		, String to
		, String subject
		, String body
	) {
    	
		send( smtpServer, from , new String[]{to} , subject, body );
    }
    
    public static void send(
		  String smtpServer
		, String userId
		, String password
		, String from
		, String to
		, String subject
		, String body
	) {
    	
		send( smtpServer, userId, password, from , new String[]{to} , subject, body );
    }
    
    public static void send(
      String   smtpServer
    , String   userId
    , String   password
    , String   from
    , String[] to
    , String   subject
    , String   body 
    ) {

        if ( AssignChecker.isEmpty( new String[]{ userId, password } ) )
            throw new RuntimeException( "Currupted Auth Info" );

        try {
            // 프로퍼티 설정. 결국 SMTP 서버주소와 메일보낸다는 것을 설정하는 것
            Properties mailProps = new Properties();
            mailProps.put( "mail.host", smtpServer );
            mailProps.put( "mail.smtp.auth", "true" );

            // 메일 세션 생성
            Session mailSession = 
            	Session.getInstance( mailProps
            		, new MailServerAuthenticator( userId, password ) // 인증과정을 거쳐야 하는 경우의 처리를 한다.
            	);
        	
        	// 메일 메시지 생성
            javax.mail.Message mailMessage     = new MimeMessage( mailSession );
            // 보내는 인터넷 주소
            mailMessage.setFrom( new InternetAddress( from ) );
            // 받는 사람 인터넷 주소 설정
            InternetAddress[] toAddresses = new InternetAddress[to.length];
            for ( int i = 0 ; i < to.length ; ++i )
            	toAddresses[i] = new InternetAddress( to[i] );
            mailMessage.setRecipients( javax.mail.Message.RecipientType.TO, toAddresses );

            mailMessage.setSubject(subject);                              // 메일 제목 설정
            mailMessage.setSentDate(new Date(System.currentTimeMillis()));// 발송날짜 설정
            // 메일내용 설정
            mailMessage.setContent( body, "text/html; charset=euc-kr" );

            // 메일 발송한다.
            Transport.send(mailMessage);
        } catch (MessagingException e) {
            throw sneakyThrow( e );
        }
    }

    public static void send(
	      String    smtpServer
	    , String    from
	    , String[]  to
	    , String    subject
	    , String    body 
    ) {
        try {
        	// 프로퍼티 설정. 결국 SMTP 서버주소와 메일보낸다는 것을 설정하는 것
        	Properties mailProps = new Properties();
            mailProps.put( "mail.smtp.host", smtpServer );
        		
        	// 메일 세션 생성
            Session mailSession = Session.getInstance(mailProps, null);
        		
        	// 메일 메시지 생성
            javax.mail.Message mailMessage     = new MimeMessage( mailSession );
            // 보내는 인터넷 주소
            mailMessage.setFrom( new InternetAddress( from ) );
            // 받는 사람 인터넷 주소 설정
            InternetAddress[] toAddresses = new InternetAddress[to.length];
            for ( int i = 0 ; i < to.length ; ++i )
            	toAddresses[i] = new InternetAddress( to[i] );
            mailMessage.setRecipients( javax.mail.Message.RecipientType.TO, toAddresses );

            mailMessage.setSubject(subject);                              // 메일 제목 설정
            mailMessage.setSentDate(new Date(System.currentTimeMillis()));// 발송날짜 설정
            // 메일내용 설정
            mailMessage.setContent( body, "text/html; charset=euc-kr" );

            // 메일 발송한다.
            Transport.send(mailMessage);
        } catch (MessagingException e) {
            throw sneakyThrow( e );
        }
    }

    // 선언하지 않은 검사 예외를 감싸지 않고 그대로 던진다.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
        throw (T) thrown;
    }

}
