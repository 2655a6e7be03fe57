-- Lets a client join a room with a plain available presence, without the MUC <x/> element (the
-- older groupchat protocol that ChatRoomUtils speaks): such a presence from someone who is not in
-- the room yet gets the element before the room sees it, so the room is joined (or created).
local jid_bare = require "util.jid".bare;
local get_room_from_jid = module:depends("muc").get_room_from_jid;
local xmlns_muc = "http://jabber.org/protocol/muc";

module:hook("presence/full", function (event)
	local stanza = event.stanza;
	if stanza.attr.type == nil and not stanza:get_child("x", xmlns_muc) then
		local room = get_room_from_jid(jid_bare(stanza.attr.to));
		if not room or not room:get_occupant_by_real_jid(stanza.attr.from) then
			stanza:tag("x", { xmlns = xmlns_muc }):up();
		end
	end
end, 1);
