/*
 * Runs a background timer that sends a status packet when the client state needs one, and drives
 * reconnection through the GameDisplay controller. The constructor schedules onTimer after 600000
 * ms (ten minutes). onTimer either asks to run again or sends a ProtocolMessage with this object
 * as handler, and the handler callbacks then schedule the next check. reconnect chooses between
 * submitting buffered coordinates, resuming from the stored account, or going idle. state holds 4
 * after goOnline and 1 after the other go methods, and is reported by getStatus, getCount and
 * getHint.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class ReconnectState extends BaseScreen
    implements PacketHandler, Timed, Listener, Refreshable, Cancellable
{
	private ProtocolMessage pendingPacket;
    public boolean retryFlag;
    private int state;

    public ReconnectState(int i, Midlet midlet)
    {
        super(100, midlet);
        retryFlag = false;
        new Buffer();
        // The first status check runs ten minutes after construction.
        SchedulerThread.schedule(null, this, 600000);
    }

    /**
     * When the buffer's quality is 1, a type-12 item carrying its lat and lon is submitted.
     * Otherwise, when resuming is possible, a type-16 item is built from the account's state if
     * the account is valid; if it is not, an error is shown and a location is requested. With
     * neither option, the controller goes idle.
     */
    public final void reconnect()
    {
        Buffer buf = new Buffer();
        GameDisplay overlayManager = (GameDisplay)super.controller;
        ClientState clientstate = overlayManager.clientState;
        clientstate.read(buf, 60);
        if(buf.quality == 1) {
            ListItem2 item = new GenericItem((byte)12);
            item.sortIndex = buf.lat;
            item.minPriority = buf.lon;
            overlayManager.submit(item);
        } else if(Protocol.canResume) {
            if(overlayManager.clientState.account.isValid()) {
                ListItem2 item = new GenericItem((byte)16);
                StateInfo info = new StateInfo();
                info.load(overlayManager.clientState.account);
                item.sortIndex = info.sortIndex;
                item.minPriority = info.minPriority;
                overlayManager.submit(item);
            } else {
            	overlayManager.showError(this, StringTable.get(258));
            	overlayManager.requestLocation(this, false, 50, false);
            }
        } else {
            ((GameDisplay)super.controller).goIdle();
        }
    }

    public final void goOnline()
    {
        state = 4;
        GameDisplay overlayManager = (GameDisplay)super.controller;
        overlayManager.openOnline(this);
    }

    public final void goOffline()
    {
        state = 1;
        GameDisplay overlayManager = (GameDisplay)super.controller;
        overlayManager.openOffline(this);
    }

    public final void goSearch()
    {
        state = 1;
        GameDisplay overlayManager = (GameDisplay)super.controller;
        overlayManager.openSearch(this);
    }

    public final void goPrompt()
    {
        state = 1;
        GameDisplay overlayManager = (GameDisplay)super.controller;
        RecentScreen recentScreen;
        (recentScreen = (RecentScreen)overlayManager.getScreen(601)).setListener(this);
    }

    public final void showStatus()
    {
        if(Flags.altStatusScreen)
        {
            super.controller.showScreen(217);
            return;
        } else
        {
            super.controller.showScreen(214);
            return;
        }
    }

    public final int getStatus()
    {
        return state;
    }

    /**
     * Maps state 4 to string 247 and state 1 to string 313; any other state returns null.
     */
    public final String getHint()
    {
        int i = -1;
        String s = null;
        switch(state)
        {
        case 4:
            i = 247;
            break;

        case 1:
            i = 313;
            break;
        }
        if(i != -1)
            s = StringTable.get(i);
        return s;
    }

    public final int getCount()
    {
        return state;
    }

    public final int getKind()
    {
        return 0;
    }

    /**
     * In state 12 the item is submitted after marking the connection as not connected. Otherwise
     * item2.duplicate() is stored as the client's last item and the connection is marked
     * connected.
     */
    public final void onLocationSet(ListItem2 item2)
    {
        GameDisplay overlayManager;
        if(state == 12)
        {
            overlayManager = (GameDisplay)super.controller;
            overlayManager.setConnected(false, true);
            overlayManager.submit(item2);
        } else
        {
            overlayManager = (GameDisplay)super.controller;
            overlayManager.clientState.lastItem = item2.duplicate();
            ((GameDisplay)super.controller).setConnected(true, false);
        }
    }

    public final String getTitle()
    {
        return null;
    }

    public final void onEnter()
    {
    }

    public final void onExit()
    {
    }

    public final void onResults(ListItem2 items[], int i)
    {
    }

    public final void onPause()
    {
    }

    public final void cancel(boolean flag)
    {
        ((GameDisplay)super.controller).resetView();
        ((GameDisplay)super.controller).setMode(1);
    }

    /**
     * Busy is cleared first. A pending retryFlag shows screen 216 over screen 212 once and is then
     * reset. Otherwise true reconnects and false goes idle.
     */
    public final void onRefresh(boolean flag)
    {
        ((GameDisplay)super.controller).setBusy(false);
        if(retryFlag)
        {
            super.controller.showScreenOver(216, ((GameDisplay)super.controller).getScreen(212));
            retryFlag = false;
            return;
        }
        if(flag)
            reconnect();
        else
            ((GameDisplay)super.controller).goIdle();
    }

    /**
     * A retry request re-arms the ten-minute check.
     */
    public final void onRetry()
    {
        SchedulerThread.schedule(null, this, 600000);
    }

    public final void onRecord(Packet packet)
    {
    }

    /**
     * The default check is rescheduled only when UiDialogs does not handle the tag.
     */
    public final void onText(Packet packet, byte tag, String s)
    {
        if(!UiDialogs.handleCommand(tag, packet, this))
        	SchedulerThread.schedule(null, this, 600000);
    }

    public final void onBinary(Packet packet, byte tag, byte data[])
    {
        // Only tag 35 carries a delay; other binary replies do not reschedule here.
        if (tag != 35) {
        	return;
        }
        // Payload holds the next retry delay in minutes
        DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(data));
        try {
            // The minutes are converted to milliseconds; for example, 5 gives 300000. A read
            // failure falls back to ten minutes.
            SchedulerThread.schedule(null, this, datainputstream.readByte() * 1000 * 60);
            datainputstream.close();
        } catch(Exception exception) {
            SchedulerThread.schedule(null, this, 600000);
        }
    }

    
    /**
     * Returns true to run again after the same delay when no status packet is due. Otherwise a
     * status packet (1 or 2) is sent and false is returned; its reply schedules the next check.
     */
    public final boolean onTimer(int i) {
        byte status = 0;
        boolean again = true;
        // The first matching case wins. Status 1 applies when the client is in state 4 and either
        // neither online nor roaming, or has no sessions. Status 2 applies when its mode is 1.
        if(((GameDisplay)super.controller).clientState.state == 4 && !Protocol.online && !Protocol.roaming) {
            status = 1;
        } else if(((GameDisplay)super.controller).clientState.state == 4 && ((GameDisplay)super.controller).sessionCount == 0) {
            status = 1;
        } else if(((GameDisplay)super.controller).clientState.mode == 1) {
            status = 2;
        }
        if(status > 0) {
            again = false;
            // The message is kept in a field while it is sent with this object as handler, whose
            // callbacks schedule the next timer.
            pendingPacket = new ProtocolMessage();
            pendingPacket.status = status;
            ((GameDisplay)super.controller).getSender().send(pendingPacket, this, 10);
        }
        return again;
    }
    
}
