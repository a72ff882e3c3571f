package melbelio.common;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

/**
 * Client only: hands each answer from the server to the open log viewer. Answers that arrive
 * while no viewer is open are dropped, since nothing is waiting for them.
 */
final class ClientListener implements MelbeLioNetwork.ClientResponseListener {

    private static LogViewerScreen viewer() {
        return Minecraft.func_71410_x().field_71462_r instanceof LogViewerScreen screen ? screen : null;
    }

    @Override
    public void onStatus(MelbeLioNetwork.StatusMessage response) {
        LogViewerScreen screen = viewer();
        if (screen != null) screen.onRollbackResult(response);
    }

    @Override
    public void onReport(MelbeLioNetwork.ReportMessage response) {
        LogViewerScreen screen = viewer();
        if (screen != null) screen.onPageResult(response);
    }

    /**
     * The server opens the viewer on the given tab (-1 reopens the last one), with message as the
     * query, or the player for the inventories tab. A given text searches at once.
     */
    @Override
    public void onByteStatus(int tab, String message) {
        Minecraft.func_71410_x().func_147108_a(new LogViewerScreen(tab, message, !message.isEmpty()));
    }

    @Override
    public void onDetailedReport(MelbeLioNetwork.DetailedReportMessage response) {
        LogViewerScreen screen = viewer();
        if (screen != null) screen.onTrackResult(response);
    }

    @Override
    public void onSearchResult(MelbeLioNetwork.SearchResultMessage response) {
        LogViewerScreen screen = viewer();
        if (screen != null) screen.getInventoryPanel().onSearchResult(response);
    }

    /**
     * A leading '!' marks an error, shown in red without the mark.
     */
    @Override
    public void onError(MelbeLioNetwork.ErrorMessage response) {
        String text = response.text.startsWith("!")
                ? EnumChatFormatting.RED + response.text.substring(1) : response.text;
        Minecraft.func_71410_x().field_71439_g.func_145747_a(new ChatComponentText(text));
    }
}
