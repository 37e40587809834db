/*
 * Tests a service that is started by running JavaService.main on a thread and that should answer
 * each client on localhost port 4444 with a status text naming its start parameters. The shared
 * thread field is started once before the tests. Each reply call opens a new connection and reads
 * until the server closes it. Name ordering makes the reply test run before the stop test, which
 * stops that thread and then reuses the field for a restart.
 */
package com.evdevel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import java.net.ConnectException;
import java.net.Socket;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The tests run in order: reply, then stop, as stop ends the service that the reply test reaches.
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
      // Connection attempts repeat every 100 ms, up to 51 tries (about 5 s), because the service
      // thread may not be listening yet.
      for (int tries = 0; ; tries++)
      {
         try (Socket s = new Socket("localhost", 4444); Scanner in = new Scanner(s.getInputStream(), "UTF-8"))
         {
            // The "\A" delimiter makes next() return everything the server sends before it closes
            // the socket.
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
      // A second connection checks that a later client gets the same reply.
      assertEquals(expected, reply());
   }
//---------------------------------------------------------------------------
   @Test(timeout = 20000)
   public void b_stopEndsMain() throws Exception
   {
      JavaService.stop();
      // The bounded join lets the assertion fail instead of hanging if main never returns.
      service.join(5000);
      assertFalse(service.isAlive());
      // a restart in the same process listens again, and a start that cannot bind says why
      service = new Thread(() -> JavaService.main(new String[] { "again" }));
      service.start();
      // The retrying reply also waits for the new thread to listen, and the suffix proves that it
      // uses the new parameters.
      assertTrue(reply().endsWith("again"));
      PrintStream stderr = System.err;
      ByteArrayOutputStream err = new ByteArrayOutputStream();
      System.setErr(new PrintStream(err, true));
      // This runs on the test thread while the port is still held, so it is expected to print the
      // bind error and return.
      JavaService.main(new String[] { "again" });
      // Standard error is restored before asserting, so later output reaches the console.
      System.setErr(stderr);
      assertTrue(err.toString().contains("BindException"));
      JavaService.stop();
      service.join(5000);
      assertFalse(service.isAlive());
   }
}
