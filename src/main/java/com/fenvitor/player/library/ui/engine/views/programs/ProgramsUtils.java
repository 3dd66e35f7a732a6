package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.List;

/**
 * What the program lists show of a station's channels.
 */
public final class ProgramsUtils {
    private ProgramsUtils() {
    }

    /**
     * The channels, each with only its streams among streamIds (all when null) and not among
     * hiddenStreamIds (none when null); a channel left with no stream is dropped. The list is a
     * new one, which the caller may add to.
     */
    public static List<Channel> filterChannels(List<Channel> channels, List<String> streamIds, List<String> hiddenStreamIds) {
        List<Channel> filtered = new ArrayList<>();
        for (Channel channel : channels) {
            List<Stream> streams = new ArrayList<>();
            for (Stream stream : channel.getStreams()) {
                // A null list means no filter; ids are matched with contains.
                if ((streamIds == null || streamIds.contains(stream.getId()))
                        && (hiddenStreamIds == null || !hiddenStreamIds.contains(stream.getId()))) {
                    streams.add(stream);
                }
            }
            // The same count means nothing was removed, so the original channel is kept. Otherwise
            // a copy holds the subset, leaving the source channel's streams as they were.
            if (streams.size() == channel.getStreams().size()) {
                filtered.add(channel);
            } else if (!streams.isEmpty()) {
                // The copy carries only id, name, image, premium flag and streams; any other
                // Channel field stays at its default.
                Channel copy = new Channel();
                copy.setId(channel.getId());
                copy.setName(channel.getName());
                copy.setImage(channel.getImage());
                copy.setPremiumContent(channel.getPremiumContent());
                copy.setStreams(streams);
                filtered.add(copy);
            }
        }
        return filtered;
    }
}
