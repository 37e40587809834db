/*
 * Runs a small TCP service on port 4444 that reports its own start parameters to whoever connects.
 * main keeps accepting clients until stop clears the shared running flag. Each accepted socket is
 * handed to its own ReaderThread. That thread writes a status line and the arguments saved by
 * main, then closes the connection.
 */
package com.evdevel.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

//---------------------------------------------------------------------------
public class JavaService
{
   /**
    * Volatile, so a stop call from another thread is seen by the accept loop, which checks it only
    * after each accept or timeout; stopping can therefore take up to three seconds.
    */
   static volatile boolean running = true;
   /**
    * Set by main before any client thread exists, and read by every ReaderThread.
    */
   static String[] arguments;
//---------------------------------------------------------------------------
   public static void main(String[] args)
   {
      arguments = args;
      try (ServerSocket servSocket = new ServerSocket(4444))
      {
         servSocket.setSoTimeout(3000);

         Socket clientSock = null;
         while (running)
         {
            try
            {
               clientSock = servSocket.accept();
               if (clientSock != null)
               {
                  try
                  {
                     // From here the new thread owns the socket and closes it when it finishes.
                     new ReaderThread(clientSock,
                        clientSock.getInputStream(),
                        clientSock.getOutputStream()).start();
                  }
                  catch (Throwable t)
                  {
                     // the client was not handed to a thread, so it is closed here
                     clientSock.close();
                     throw t;
                  }
               }
             }
            catch(SocketTimeoutException stex)
            {
              // the timeout lets the loop re-check the running flag
            }
         }
      }
      catch (Throwable e)
      {
         // any other failure ends the service loop, and is reported
         e.printStackTrace();
      }
      finally
      {
         // the server socket is closed by now; a later main starts the service again
         running = true;
      }
   }
//---------------------------------------------------------------------------
   public static void stop()
   {
       running = false;
   }
//---------------------------------------------------------------------------
   private static class ReaderThread extends Thread
   {
      private Socket clientSock;
      private PrintWriter output;
      private BufferedReader input;

      public ReaderThread(Socket clientSock,
                          InputStream is,
                          OutputStream os)
      {
         this.clientSock = clientSock;
         // The writer has no autoflush, so nothing reaches the client until the flush at the end
         // of run.
         this.output = new PrintWriter(os);
         this.input = new BufferedReader(new InputStreamReader(is));
      }
//---------------------------------------------------------------------------
      public void run()
      {
         // Write failures are swallowed, and the finally block still closes the socket.
         try
         {
               output.write("Java Service is running.\r\n");
               output.write("Java Service start parameters:\r\n");
               // Arguments {"a","b"} are written as "a, b" with no line end after them; an empty
               // array leaves only the two header lines.
               for (int i = 0; i < arguments.length; i++)
               {
                  if (i > 0)
                     output.write(", ");
                  output.write(arguments[i]);
               }
               output.flush();
         } catch (Exception ex)
         {
         } finally
         {
            try
            {
               this.clientSock.close();
            } catch (IOException ex)
            {
            }
         }
      }
   }
}
//---------------------------------------------------------------------------
