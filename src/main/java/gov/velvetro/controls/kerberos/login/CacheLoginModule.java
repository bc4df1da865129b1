/*
 * Base JAAS login module that scans tickets from a cache and keeps the first usable one.
 * initialize() records the subject, an optional required client principal from a system property,
 * and the default service obtained from Krb5Conf. login() checks the subclass's isAvailable(),
 * takes a TicketReader from createTicketReader(), tests each ticket in turn, and folds every
 * outcome into the result held in shared state. commit() then adds the kept ticket and its client
 * to the subject, while abort() and logout() destroy it; each of the three returns false when no
 * ticket was kept.
 */
package gov.velvetro.controls.kerberos.login;

import java.io.EOFException;
import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.kerberos.KerberosTicket;

abstract class CacheLoginModule extends KerberosLoginModule
{
  //
  //  logger
  private static final Logger log = Logger.getLogger(CacheLoginModule.class.getName());

  //
  //  members
  private Subject subject;
  /**
   * The ticket accepted by login(); it is null before that and again after abort() or logout().
   */
  private KerberosTicket ticket;
  private String clientName;
  private String serverName;

  //
  //  constructor
  protected CacheLoginModule()
  {
  }

  //
  //  implementation of LoginModule
  @Override
  public void initialize(Subject subject, CallbackHandler hCallback,
    Map<String,?> mapKerberos, Map<String,?> mapOptions)
  {
    super.initialize(subject, hCallback, mapKerberos, mapOptions);
    this.subject = subject;

    // When this property is unset, tickets are not filtered by client.
    clientName = System.getProperty("gov.velvetro.controls.kerberos.principal");

    try {
       serverName = Krb5Conf.getDefaultService();
    }
    catch(IOException xIO) {
      log.throwing(CacheLoginModule.class.getName(), "initialize", xIO);
    }

    // A null serverName is kept, so login() rejects every ticket as INVALID_SERVER, because
    // equals(null) is false.
    if (serverName == null) {
      log.severe("Default service not found in krb5.conf");
    }
  }

  @Override
  public boolean login()
  {
    if (!isAvailable()) {
      log.info("Skipping " + this);
      return false;
    }

    log.info("Reading " + this);
    // Starts from the result already in shared state, or NOT_FOUND when nothing is stored, so
    // outcomes accumulate across modules.
    Result result = getSharedResult();
    try {
      TicketReader reader = createTicketReader();
      try {
        KerberosTicket ticketCurr;
        while((ticketCurr = reader.readTicket()) != null) {
          // The checks run in the order server, client, end time, start time, and the first one
          // that fails decides the result for that ticket.
          if (!ticketCurr.getServer().getName().equals(serverName)) {
            result = result.combine(Result.INVALID_SERVER);
            log.fine("Ticket has unsuited server principal, " + ticketCurr.getServer().getName());
          }
          else if (clientName != null && !ticketCurr.getClient().getName().equals(clientName)) {
            result = result.combine(Result.INVALID_CLIENT);
            log.fine("Ticket has unsuited client principal, " + ticketCurr.getClient().getName());
          }
          else if (ticketCurr.getEndTime().before(new Date())) {
            result = result.combine(Result.EXPIRED);
            log.fine("Ticket expired");
          }
          else if (ticketCurr.getStartTime().after(new Date())) {
            result = result.combine(Result.NOT_YET_VALID);
            log.fine("Ticket is not yet valid");
          }
          else {
            result = result.combine(Result.GOOD);
            log.fine("Good ticket");
            // The break keeps the good ticket away from destroyTicket below, while each rejected
            // ticket is destroyed so its secret key is cleared.
            ticket = ticketCurr;
            break;
          }
          destroyTicket(ticketCurr);
        }
      }
      finally {
        reader.close();
      }
    }
    catch(EOFException xEOF) {
      // EOFException is caught before IOException, so running out of data partway through a ticket
      // counts as INVALID_FORMAT rather than UNAVAILABLE.
      result = result.combine(Result.INVALID_FORMAT);
      log.log(Level.FINE, "Invalid ticket format (this may be Ok)", xEOF);
    }
    catch(IOException xIO) {
      result = result.combine(Result.UNAVAILABLE);
      log.log(Level.FINE, "Cannot read ticket (this may be Ok)", xIO);
    }
    catch(Throwable xOther) {
      result = result.combine(Result.CRASHED);
      log.log(Level.SEVERE, "Fatal error", xOther);
    }
    setSharedResult(result);

    return ticket != null;
  }

  @Override
  public boolean commit()
  {
    if (ticket == null) {
      return false;
    }
    else {
      log.fine("Committing credentials");
      subject.getPrincipals().add(ticket.getClient());
      subject.getPrivateCredentials().add(ticket);
      return true;
    }
  }

  @Override
  public boolean abort()
  {
    if (ticket == null) {
      return false;
    }
    else {
      log.fine("Destroying credentials");
      destroyTicket(ticket);
      ticket = null;
      return true;
    }
  }

  @Override
  public boolean logout()
  {
    if (ticket == null) {
      return false;
    }
    else {
      log.fine("Removing credentials");
      subject.getPrincipals().remove(ticket.getClient());
      subject.getPrivateCredentials().remove(ticket);
      destroyTicket(ticket);
      ticket = null;
      return true;
    }
  }

  //
  //  local methods
  private static void destroyTicket(KerberosTicket ticket)
  {
    try {
      // A DestroyFailedException is only logged, so cleanup does not interrupt login, abort or
      // logout.
      ticket.destroy();
    }
    catch(DestroyFailedException xDestroy) {
      log.throwing(CacheLoginModule.class.getName(), "destroyTicket", xDestroy);
    }
  }

  //
  //  abstract methods
  public abstract boolean isAvailable();
  protected abstract TicketReader createTicketReader() throws IOException;
}
