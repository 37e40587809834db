package com.evdevel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.net.ConnectException;
import java.net.Socket;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// main starts once per JVM (running is never set back), so the tests run in order: reply, then stop.
//---------------------------------------------------------------------------
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JavaServiceTest
{
   static Thread service = new Thread(() -> JavaService.main(new String[] { "alpha", "beta", "gamma" }));
//---------------------------------------------------------------------------
   @BeforeClass
   public static void start()
   {
      service.start();
   }
//---------------------------------------------------------------------------
   static String reply() throws Exception
   {
      for (int tries = 0; ; tries++)
      {
         try (Socket s = new Socket("localhost", 4444); Scanner in = new Scanner(s.getInputStream(), "UTF-8"))
         {
            return in.useDelimiter("\\A").next();
         }
         catch (ConnectException ex)
         {
            if (tries == 50)
               throw ex;
            Thread.sleep(100);
         }
      }
   }
//---------------------------------------------------------------------------
   @Test(timeout = 10000)
   public void a_eachClientGetsStatusReply() throws Exception
   {
      String expected = "Java Service is running.\r\nJava Service start parameters:\r\nalpha, beta, gamma";
      assertEquals(expected, reply());
      assertEquals(expected, reply());
   }
//---------------------------------------------------------------------------
   @Test
   public void b_stopEndsMain() throws Exception
   {
      JavaService.stop();
      service.join(5000);
      assertFalse(service.isAlive());
   }
}
