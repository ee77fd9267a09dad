-- The SDK's extended roster (pelberen:roster:x), which only the app's own backend serves: each user's contacts,
-- the organisation's other PTT users and the channels the user is a member of (as groups, whose chat rooms are
-- on conference.chat.example), read from the backend stand-in's seed (stubs/server/seed.json). Each contact carries
-- its permission, as the SDK's Permission names it: "Dispatcher" for a user of the dispatcher profile, else "none".
local json = require "util.json";
local st = require "util.stanza";

local file = assert(io.open(module:get_option_string("pelberen_seed")));
local seed = json.decode(file:read("*a"));
file:close();

module:hook("iq-get/self/pelberen:roster:x:pelberen-x-roster", function (event)
	local origin, stanza = event.origin, event.stanza;
	local reply = st.reply(stanza):tag("pelberen-x-roster", { xmlns = "pelberen:roster:x", ver = "1" });
	local me;
	for _, user in ipairs(seed.users) do if user.PTTUserName == origin.username then me = user; end end
	for _, user in ipairs(me and seed.users or {}) do
		if user.PTTUserName and user ~= me and user.OrganizationId == me.OrganizationId then
			reply:tag("xtended-roster", { jid = user.PTTUserName .. "@" .. module.host, type = "user" })
				:text_tag("display_name", user.FirstName .. " " .. user.LastName)
				:text_tag("permission", user.ProfileName == "Dispatcher" and "Dispatcher" or "none"):up();
		end
	end
	for _, group in ipairs(me and seed.pttGroups or {}) do
		for _, member in ipairs(group.members) do
			if member == me.UserId then
				reply:tag("xtended-roster", { jid = group.externalId .. "@conference.chat.example", type = "pre-arranged" })
					:text_tag("display_name", group.name):text_tag("permission", "none"):up();
			end
		end
	end
	origin.send(reply);
	return true;
end);
