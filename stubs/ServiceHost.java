// Stand-in for the Windows service wrapper that hosts JavaService, which these machines lack. Like
// the wrapper, it starts JavaService.main with the start parameters (its own arguments) and calls
// JavaService.stop() when the service is stopped: here on a line or the end of standard input.
// Run after the build: java -cp target/classes stubs/ServiceHost.java alpha beta
import com.evdevel.service.JavaService;

//---------------------------------------------------------------------------
public class ServiceHost
{
//---------------------------------------------------------------------------
   public static void main(String[] args) throws Exception
   {
      Thread service = new Thread(() -> JavaService.main(args));
      service.start();
      System.in.read();
      JavaService.stop();
      service.join();
      System.out.println("Java Service stopped.");
   }
}
